// Part of the replacement server standing in for the app's backend (not part of this project):
// account, login, signup, e-mail codes, passwords, username, push tokens.
package stubserver;

import static stubserver.ApiServer.envelope;
import static stubserver.ApiServer.obj;
import static stubserver.ApiServer.ok;

class AccountRoutes {

    static void register(ApiServer s) {
        State st = s.state;

        s.route("POST", "api/account/LoginToken", r -> {
            State.User u = st.userByEmail(r.p("Email"));
            if (u == null) return ok(obj("res", false, "msg", "No user found, please sign up"));
            if (!st.checkPassword(u, r.p("Password"))) {
                return ok(obj("res", false, "msg", u.socialMedia && u.passwordHash == null
                        ? "This account signs in with Google" : "Incorrect password, please try again"));
            }
            return ok(obj("access_token", st.newToken(u), "token_type", "bearer"));
        });

        s.route("GET", "api/account/FbLogin", r -> {
            State.User u = st.userByEmail(r.p("email"));
            if (u == null || !u.socialMedia) return ok(obj("res", "false"));
            return ok(obj("access_token", st.newToken(u), "token_type", "bearer"));
        });

        s.route("POST", "api/account/FbRegister", r -> {
            String email = r.p("Email");
            if (email == null || email.trim().isEmpty()) return ok(obj("res", "false", "msg", "An e-mail address is needed"));
            if (st.userByEmail(email) != null) return ok(obj("res", "false", "msg", "This email already exists, please login"));
            State.User u = st.addUser(email, null, r.p("Name"), r.p("LastName"));
            u.socialMedia = true;
            u.emailConfirmed = true;
            if (r.p("Gender") != null) u.gender = r.p("Gender");
            return ok(obj("access_token", st.newToken(u), "token_type", "bearer"));
        });

        s.route("GET", "api/account/GetUserInfo", r -> {
            State.User u = st.userByEmail(r.p("userEmail"));
            if (u == null) throw new ApiServer.HttpError(404, "No user found");
            int pub = 0, ins = 0;
            for (State.Photo p : st.photos.values()) {
                if (p.ownerId.equals(u.id) && p.contestId == 0) {
                    if ("friends".equals(p.privacy)) ins++;
                    else pub++;
                }
            }
            return envelope(obj("userId", u.id, "email", u.email, "userName", u.userName, "name", u.name,
                    "firstName", u.name, "lastName", u.lastName, "profilePicURL", u.profilePicURL, "gender", u.gender,
                    "followingCount", st.following(u.id), "followersCount", st.followers(u.id),
                    "publicphotoCount", pub, "insiderphotoCount", ins,
                    "isBrandAmbassador", u.isBrandAmbassador, "isVerified", u.isVerified,
                    "emailConfirmed", u.emailConfirmed, "interestField", !u.interests.trim().isEmpty(),
                    "userSocialMedia", u.socialMedia));
        });

        s.route("GET", "api/account/GetEmailVerficationStatus", r -> {
            State.User u = st.userByEmail(r.p("userEmail"));
            return envelope(obj("emailConfirmed", u != null && u.emailConfirmed));
        });

        s.route("POST", "Account/Signup", r -> {
            String email = r.p("Email"), password = r.p("Password");
            if (email == null || email.trim().isEmpty() || password == null || st.userByEmail(email) != null) {
                return ok(obj("result", false, "user", null));
            }
            State.User u = st.addUser(email, password, r.p("Name"), r.p("LastName"));
            if (r.p("Gender") != null) u.gender = r.p("Gender");
            st.newCode(u);
            return ok(obj("result", true, "user", obj("Id", u.id, "Email", u.email)));
        });

        s.route("GET", "Account/Confirmcode", r -> {
            State.User u = st.user(r.p("userid"));
            boolean good = u != null && u.code != null && u.code.equals(trim(r.p("confirmCode")));
            if (good) {
                u.emailConfirmed = true;
                u.code = null;
            }
            return ok(obj("result", good));
        });

        s.route("GET", "Account/SendCodeAgain", r -> {
            State.User u = st.user(r.p("id"));
            if (u != null) st.newCode(u);
            return ok(obj("result", u != null));
        });

        s.route("GET", "api/forgetpassword/ForgetConfirmCode", r -> {
            State.User u = st.userByEmail(r.p("email"));
            boolean good = u != null && u.code != null && u.code.equals(trim(r.p("confirmCode")));
            if (good) {
                u.code = null;
                u.resetAllowed = true;
                u.emailConfirmed = true;
            }
            return ok(obj("result", good));
        });

        s.route("GET", "api/forgetpassword/SendCodeAgainForEmail", r -> {
            State.User u = st.userByEmail(r.p("email"));
            if (u != null) st.newCode(u);
            return ok(obj("result", u != null));
        });

        s.route("GET", "api/forgetpassword/ChangePassword", r -> {
            State.User u = st.userByEmail(r.p("email"));
            String password = r.p("password");
            if (u == null || !u.resetAllowed || password == null || password.length() < 8) return ok(obj("result", false));
            st.setPassword(u, password);
            u.resetAllowed = false;
            return ok(obj("result", true));
        });

        s.route("POST", "Account/ChangePassword", r -> {
            State.User me = r.need();
            String next = r.p("newpassword");
            if (!st.checkPassword(me, r.p("currentPassword"))) return ok(obj("res", false, "msg", "Current password is incorrect"));
            if (next == null || next.length() < 8) return ok(obj("res", false, "msg", "The new password needs 8 characters or more"));
            st.setPassword(me, next);
            return ok(obj("res", true, "msg", "Password changed"));
        });

        s.route("POST", "Account/VerifyUsername", r -> ok(obj("result", free(st, r.p("userName"), r.me))));

        s.route("POST", "Account/UpdateUsername", r -> {
            State.User me = r.need();
            String name = trim(r.p("UserName"));
            if (r.p("UserId") != null && st.user(r.p("UserId")) != me) return ok(obj("result", false, "Msg", "Not your account"));
            if (!free(st, name, me)) return ok(obj("result", false, "Msg", "This username is not available"));
            me.userName = name;
            return ok(obj("result", true, "Msg", "Username saved"));
        });

        s.route("POST", "api/fcmtokens/tokens", r -> {
            State.User u = r.me != null ? r.me : st.user(r.p("UserId"));
            if (u == null || r.p("FcmToken") == null) return ok(obj("res", false));
            u.pushTokens.put(r.p("DeviceId") == null ? "" : r.p("DeviceId"), r.p("FcmToken"));
            return ok(obj("res", true));
        });

        s.route("POST", "api/fcmtokens/RemoveToken", r -> {
            State.User u = r.me != null ? r.me : st.user(r.p("UserId"));
            boolean removed = u != null && u.pushTokens.remove(r.p("DeviceId") == null ? "" : r.p("DeviceId")) != null;
            return ok(obj("res", removed));
        });
    }

    static String trim(String v) {
        return v == null ? "" : v.trim();
    }

    /** A handle of 4-20 letters, digits, '.' or '_' that no other user has. */
    static boolean free(State st, String name, State.User me) {
        if (name == null || !name.matches("[A-Za-z0-9._]{4,20}")) return false;
        State.User other = st.userByName(name);
        return other == null || other == me;
    }
}
