// Part of the stand-in for the app's backend (see StubServer): the real backend cannot be had here.
package kz.garravan.server;

import com.google.gson.JsonObject;

import static kz.garravan.server.Call.Dates;

/**
 * Registration, e-mail check, sign-in (Basic auth and social token), password change and
 * recovery.
 */
final class AccountEndpoints {

    private final Store store;

    AccountEndpoints(Store store) {
        this.store = store;
    }

    void register(StubServer server) {
        // api_account_register: Account {email, username, password, confirm} -> Result
        server.open("POST", "/api/account/register", new StubServer.Handler() {
            @Override
            public void handle(Call call) throws Exception {
                JsonObject body = call.object();
                String email = trim(J.str(body, "email"));
                String username = trim(J.str(body, "username"));
                String password = J.str(body, "password");
                String confirm = J.str(body, "confirm");
                String problem = null;
                if (!validEmail(email)) {
                    problem = "Enter a valid e-mail address";
                } else if (store.memberByEmail(email) != null) {
                    problem = "This e-mail is already registered";
                } else if (username == null || username.length() == 0) {
                    problem = "Enter your name";
                } else if (password == null || password.length() < 4) {
                    problem = "The password must have at least 4 characters";
                } else if (confirm != null && !confirm.equals(password)) {
                    problem = "The passwords do not match";
                }
                if (problem != null) {
                    call.json(J.obj().put("success", false).put("message", problem), Dates.ISO);
                    return;
                }
                Store.Member m = new Store.Member();
                m.id = store.newId();
                m.email = email;
                m.username = username;
                m.name = username;
                m.password = password;
                store.members.put(m.id, m);
                call.json(J.obj().put("success", true).put("message", "Registered"), Dates.ISO);
            }
        });

        // api_account_check_email: Email {email} -> Result, success = the address is free
        server.open("POST", "/api/account/email/check", new StubServer.Handler() {
            @Override
            public void handle(Call call) throws Exception {
                String email = trim(J.str(call.object(), "email"));
                boolean free = validEmail(email) && store.memberByEmail(email) == null;
                call.json(J.obj().put("success", free)
                        .put("message", free ? "The e-mail is free" : "The e-mail is taken or not valid"), Dates.ISO);
            }
        });

        // api_login: Basic (login, password) -> AuthToken {token}
        server.open("POST", "/api/login", new StubServer.Handler() {
            @Override
            public void handle(Call call) throws Exception {
                Store.Member m = checkCredentials(call);
                call.json(J.obj().put("token", store.issueToken(m)), Dates.MINUTES);
            }
        });

        // api_login_social: /login/social/{vk|facebook}?social_token=... -> AuthToken. The
        // sign-in services cannot be asked who the token belongs to, so the token stands for the
        // person: the same token gives the same member, a new one makes a new member. The
        // sign-in stand-ins give "vk-<their user id>" / "facebook-<their user id>"; that user id
        // becomes the member's social_id.
        server.open("POST", "/api/login/social/([^/]+)", new StubServer.Handler() {
            @Override
            public void handle(Call call) throws Exception {
                String type = call.group(1).toLowerCase();
                String socialToken = trim(call.query("social_token"));
                if (!type.equals("vk") && !type.equals("facebook")) {
                    throw StubServer.badRequest("Unknown social network " + type);
                }
                if (socialToken == null || socialToken.length() == 0 || socialToken.equals("null")) {
                    throw new StubServer.ApiException(401, "No social token");
                }
                String key = type + ":" + socialToken;
                Store.Member found = null;
                for (Store.Member m : store.members.values()) {
                    if (key.equals(m.socialKey)) {
                        found = m;
                    }
                }
                if (found == null) {
                    found = new Store.Member();
                    found.id = store.newId();
                    found.socialKey = key;
                    found.socialName = type;
                    found.socialId = socialToken.startsWith(type + "-") ? socialToken.substring(type.length() + 1)
                            : String.valueOf(Math.abs((long) socialToken.hashCode()));
                    found.name = type.equals("vk") ? "VK member" : "Facebook member";
                    found.username = found.name;
                    store.members.put(found.id, found);
                }
                call.json(J.obj().put("token", store.issueToken(found)), Dates.MINUTES);
            }
        });

        // api_account_change_password: Basic (login, old password), Password {password} ->
        // AuthToken with a new token; the member's earlier tokens stop working.
        server.open("POST", "/api/account/password/change", new StubServer.Handler() {
            @Override
            public void handle(Call call) throws Exception {
                Store.Member m = checkCredentials(call);
                String newPassword = J.str(call.object(), "password");
                if (newPassword == null || newPassword.length() < 4) {
                    throw StubServer.badRequest("The password must have at least 4 characters");
                }
                m.password = newPassword;
                store.revokeTokens(m);
                call.json(J.obj().put("token", store.issueToken(m)), Dates.MINUTES);
            }
        });

        // api_account_recovery_password: Email {email}. A new password is made and "mailed":
        // with no mail service here it is written to the server's log.
        server.open("POST", "/api/account/password/recovery", new StubServer.Handler() {
            @Override
            public void handle(Call call) throws Exception {
                String email = trim(J.str(call.object(), "email"));
                Store.Member m = store.memberByEmail(email);
                if (m == null || m.password == null) {
                    throw StubServer.notFound("Member with e-mail " + email);
                }
                m.password = store.newToken().substring(0, 8);
                store.revokeTokens(m);
                System.out.println("[stand-in backend] new password for " + m.email + ": " + m.password);
                call.text("A new password was sent to " + m.email);
            }
        });
    }

    private Store.Member checkCredentials(Call call) {
        String[] credentials = call.basicCredentials();
        if (credentials == null) {
            throw new StubServer.ApiException(401, "Basic authorization expected");
        }
        Store.Member m = store.memberByLogin(credentials[0].trim());
        if (m == null || m.password == null || !m.password.equals(credentials[1])) {
            throw new StubServer.ApiException(401, "Wrong login or password");
        }
        m.lastVisit = new java.util.Date();
        return m;
    }

    static String trim(String s) {
        return s == null ? null : s.trim();
    }

    static boolean validEmail(String email) {
        return email != null && email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }
}
