/*
 * Plain shape of the role report body that WyGame.sendRoleInfo builds for the create, enter and
 * level reports alike. Like the order shape, it has only getters.
 */
package com.lorlenix.wygamesdk.bean.req;

/**
 * The role report: {"role":{"server","level","name","id","extend"},"user":{"id"}}.
 */
public class ReqSendRoleInfo {

    public static class ReqSendRoleInfoBody {
        private Role role;
        /**
         * Reuses the order request's User, so both bodies carry the same user part.
         */
        private ReqCreateOrder.User user;

        public Role getRole() {
            return role;
        }

        public ReqCreateOrder.User getUser() {
            return user;
        }
    }

    public static class Role {
        /**
         * Holds the game server id taken from RoleInfo.
         */
        private String server;
        private String level;
        private String name;
        private String id;
        private String extend;

        public String getServer() {
            return server;
        }

        public String getLevel() {
            return level;
        }

        public String getName() {
            return name;
        }

        public String getId() {
            return id;
        }

        public String getExtend() {
            return extend;
        }
    }
}
