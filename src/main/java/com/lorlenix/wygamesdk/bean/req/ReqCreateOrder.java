/*
 * Plain shape of the order body that WyGame.pay writes by hand as a JsonObject. The classes have
 * getters but no setters or constructors, so their fields can only be filled by reflective parsing
 * such as Gson's. Renaming a field changes which key it reads.
 */
package com.lorlenix.wygamesdk.bean.req;

/**
 * The order request: {"order":{...},"user":{"id"}}. Field names are the JSON keys.
 */
public class ReqCreateOrder {

    /**
     * The top level, with order beside user.
     */
    public static class ReqCreateOrderBody {
        private Order order;
        private User user;

        public Order getOrder() {
            return order;
        }

        public User getUser() {
            return user;
        }
    }

    public static class Order {
        private String server;
        private String item;
        private String item_id;
        private String role_id;
        private String role_level;
        private String role_name;
        private String cp_order_id;
        /**
         * Kept as text, as PaymentInfo sends it.
         */
        private String amount;
        private String cp_extra_info;

        public String getServer() {
            return server;
        }

        public String getItem() {
            return item;
        }

        public String getItem_id() {
            return item_id;
        }

        public String getRole_id() {
            return role_id;
        }

        public String getRole_level() {
            return role_level;
        }

        public String getRole_name() {
            return role_name;
        }

        public String getCp_order_id() {
            return cp_order_id;
        }

        public String getAmount() {
            return amount;
        }

        public String getCp_extra_info() {
            return cp_extra_info;
        }
    }

    /**
     * Shared with the role report, whose user part has the same single id key.
     */
    public static class User {
        private String id;

        public String getId() {
            return id;
        }
    }
}
