// Center stand-in: the commands of the account jobs (A: register, school search, password, nickname).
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

    /** A student marked "pwdreset=1" must change the password (90009) before any other command. */
    static void mustChangePwd(CenterServer.Call c) throws CenterServer.Fault {
        if (c.student != null && num(c.student, "pwdreset") == 1 && c.cmd != 501044 && c.cmd != 501002 && c.cmd != 501001) {
            throw new CenterServer.Fault(90009);
        }
    }
}
