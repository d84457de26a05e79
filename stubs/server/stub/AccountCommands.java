// Center stand-in: the commands of the account screens (register, school search, password, nickname).
package stub;

import cn.cyronex.iat3.proto.CommunalProto;

import java.util.LinkedHashMap;
import java.util.Map;

import static stub.CenterData.num;
import static stub.CenterData.str;

class AccountCommands {
    static void register(CenterServer s) {
        CenterData d = s.data;
        // register: a new student of the chosen school, unless the account is taken there
        s.on(201016, c -> {
            CommunalProto.RegisterUserReq req = CommunalProto.RegisterUserReq.parseFrom(c.proto);
            String school = String.valueOf(req.getSchoolId());
            if (d.find("school", "id", school) == null) throw new CenterServer.Fault(90013);
            if (!d.rows("user", r -> str(r, "account").equals(req.getUserLoginId()) && str(r, "school").equals(school)).isEmpty()) {
                throw new CenterServer.Fault(10002);
            }
            Map<String, String> u = new LinkedHashMap<>();
            u.put("kind", "student");
            u.put("school", school);
            u.put("account", req.getUserLoginId());
            u.put("pwd", req.getPwd());
            u.put("name", req.getName());
            u.put("nickname", req.getName());
            d.add("user", u);
            return CommunalProto.RegisterUserRes.getDefaultInstance().toByteArray();
        });
        // schools of this center whose name holds the searched text
        s.on(200012, c -> {
            String name = CommunalProto.SchoolListLimitReq.parseFrom(c.proto).getSchoolName();
            CommunalProto.SchoolListLimitRes.Builder res = CommunalProto.SchoolListLimitRes.newBuilder();
            for (Map<String, String> r : d.rows("school", r -> str(r, "name").contains(name))) {
                res.addSchools(CommunalProto.SchoolPb.newBuilder().setSchoolId(num(r, "id")).setSchoolName(str(r, "name")));
            }
            return res.build().toByteArray();
        });
        s.on(501043, c -> {
            c.student.put("nickname", CommunalProto.UpdateNicknameReq.parseFrom(c.proto).getNickname());
            return CommunalProto.UpdateRes.getDefaultInstance().toByteArray();
        });
        // password: refused to unified accounts (90005), a wrong old one fails like a login (10001), code -1 for a
        // new one outside 8-16 characters; a change clears the forced-change mark
        s.on(501044, c -> {
            CommunalProto.UpdatePwdReq req = CommunalProto.UpdatePwdReq.parseFrom(c.proto);
            if (num(c.student, "unified") == 1) throw new CenterServer.Fault(90005);
            if (!str(c.student, "pwd").equals(req.getOldPwd())) throw new CenterServer.Fault(10001);
            if (req.getNewPwd().length() < 8 || req.getNewPwd().length() > 16) {
                return CommunalProto.UpdateRes.newBuilder().setCode(-1).build().toByteArray();
            }
            c.student.put("pwd", req.getNewPwd());
            c.student.remove("pwdreset");
            return CommunalProto.UpdateRes.getDefaultInstance().toByteArray();
        });
    }

    /** The console of CenterServer's commands file: a school admin ends a student's sessions or resets a password;
     *  the maker publishes a new version in the update XML (version NAME CONTENT). */
    static String console(CenterServer s, String[] w) {
        if (w[0].equals("version") && w.length > 2) {
            String xml = s.data.text("update.xml");
            int code = xml.split("<version ").length;
            s.data.text("update.xml", xml.replaceFirst("maxVersion=\"[^\"]*\"", "maxVersion=\"" + w[1] + "\"")
                    .replace("</update>", "    <version code=\"" + code + "\" name=\"" + w[1] + "\" type=\"1\">\n        <content>"
                            + w[2] + "</content>\n    </version>\n</update>"));
            return "已发布版本 " + w[1];
        }
        Map<String, String> u = w.length > 1 ? s.data.find("user", "account", w[1]) : null;
        if (u == null || (w[0].equals("pwd") && w.length < 3) || !(w[0].equals("end") || w[0].equals("pwd"))) {
            return "命令: end <账号> (结束该学生的登录) · pwd <账号> <新密码> (重置密码) · version <版本名> <更新内容> (发布新版本)";
        }
        if (w[0].equals("pwd")) {
            u.put("pwd", w[2]);
            return "已重置 " + w[1] + " 的密码";
        }
        s.sessions.values().removeIf(v -> v == u);
        return "已结束 " + w[1] + " 的登录";
    }

    /** A student marked "pwdreset=1" must change the password (90009) before any other command. */
    static void mustChangePwd(CenterServer.Call c) throws CenterServer.Fault {
        if (c.student != null && num(c.student, "pwdreset") == 1 && c.cmd != 501044 && c.cmd != 501002 && c.cmd != 501001) {
            throw new CenterServer.Fault(90009);
        }
    }
}
