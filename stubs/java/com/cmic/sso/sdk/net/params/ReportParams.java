/*
 * Stand-in for China Mobile one-key login's ReportParams: a log report, a signed header and a
 * body holding the log entries.
 */
package com.cmic.sso.sdk.net.params;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportParams extends BaseParams {
    private ReportHeader header;
    private ReportLogs body;

    public static class ReportHeader {
        private String timestamp;
        private String deviceId;
        private String sign;

        public String getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(String timestamp) {
            this.timestamp = timestamp;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public void setSign(String sign) {
            this.sign = sign;
        }
    }

    public static class ReportLogs {
        private JSONArray logs;

        public void setLogs(JSONArray logs) {
            this.logs = logs;
        }
    }

    public void setHeader(ReportHeader header) {
        this.header = header;
    }

    public void setBody(ReportLogs body) {
        this.body = body;
    }

    @Override
    public String getAppId() {
        return null;
    }

    @Override
    public String getAppKey() {
        return null;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            if (header != null) {
                json.put("header", new JSONObject().put("timestamp", header.timestamp)
                        .put("deviceId", header.deviceId).put("sign", header.sign));
            }
            if (body != null) {
                json.put("body", new JSONObject().put("log", body.logs));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
