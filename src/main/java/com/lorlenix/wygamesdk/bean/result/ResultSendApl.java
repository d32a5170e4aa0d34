/*
 * Shape of the answer to the apl report, holding only its status.
 */
package com.lorlenix.wygamesdk.bean.result;

public class ResultSendApl {

    public static class ResultSendAplBody {
        private String status;

        public String getStatus() {
            return status;
        }
    }
}
