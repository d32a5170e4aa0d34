/*
 * Wrapper for the shape of the init answer. InitUtil.onInitSuccess receives such a body and passes
 * its status on to the game's result.
 */
package com.lorlenix.wygamesdk.bean.result;

public class ResultInit {

    /**
     * The init answer: status "ok", "fail" (errmsg) or "redirect" (url, a new server base).
     */
    public static class ResultInitBody {
        private String status;
        private String errmsg;
        private String url;

        public String getStatus() {
            return status;
        }

        public String getErrmsg() {
            return errmsg;
        }

        public String getUrl() {
            return url;
        }
    }
}
