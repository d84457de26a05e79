// Center stand-in: the commands of the Home tab's jobs (B).
package stub;

class HomeCommands {
    static void register(CenterServer s) {
    }
}
