// Center stand-in: the commands of the Own tab's jobs and the background work (G, H).
package stub;

class OwnCommands {
    static void register(CenterServer s) {
    }
}
