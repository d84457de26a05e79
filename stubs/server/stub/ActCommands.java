// Center stand-in: the commands of the acts' jobs (E).
package stub;

class ActCommands {
    static void register(CenterServer s) {
    }
}
