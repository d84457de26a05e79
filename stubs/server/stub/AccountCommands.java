// Center stand-in: the commands of the account jobs (A: register, password, nickname ...).
package stub;

class AccountCommands {
    static void register(CenterServer s) {
    }
}
