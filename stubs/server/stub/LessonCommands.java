// Center stand-in: the commands of the live lesson's center side (F: token, lesson login ...).
package stub;

class LessonCommands {
    static void register(CenterServer s) {
    }
}
