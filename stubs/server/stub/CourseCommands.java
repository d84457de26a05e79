// Center stand-in: the commands of the Course tab's and a course's pages' jobs (C, D).
package stub;

class CourseCommands {
    static void register(CenterServer s) {
        CoursePageCommands.register(s);
    }
}
