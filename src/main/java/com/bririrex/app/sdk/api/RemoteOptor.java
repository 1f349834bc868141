/*
 * Sends one camera command as an HTTP POST and wraps the outcome in a JsonRspMsg. synSendCtrlCmd
 * takes the IMsgHandler for the device's api type from DevApiTypeMgr. The command detail comes
 * either from the parameter itself or from that handler. The handler's wire name is URL-encoded
 * onto the type's URL prefix, and the detail is posted as the body. The reply's errcode becomes
 * faultNo, each failure kind maps to a negative faultNo, and handleSynMsg then sees every result.
 */
package com.bririrex.app.sdk.api;

import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.framework.DevApiTypeMgr;
import com.bririrex.app.sdk.transport.model.JsonRspMsg;
import com.bririrex.app.sdk.transport.model.RspMsg;
import com.bririrex.app.sdk.transport.model.SendMsg;
import com.bririrex.app.sdk.utils.VLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** Sends commands to the camera and returns its replies. */
public class RemoteOptor {
    private static final String TAG = "RemoteOptor";
    /** faultNo: the camera could not be reached. */
    private static final int FAULT_TRANSPORT = -1;
    /** faultNo: the camera's reply was not the expected JSON. */
    private static final int FAULT_BAD_REPLY = -2;
    /** faultNo: the command's detail could not be built from the parameter. */
    private static final int FAULT_BAD_PARAM = -3;
    private static final int CONNECT_TIMEOUT_MS = 3000;
    private static final int READ_TIMEOUT_MS = 8000;

    /**
     * Sends api with param to dev and waits for the reply (call it off the main thread). Never
     * throws: a failure is a nonzero faultNo. The reply always is a JsonRspMsg.
     */
    public static RspMsg synSendCtrlCmd(Device dev, AbsApi api, Object param) {
        // Without a device, api type 0 and its handler are used.
        int apiType = dev == null ? 0 : dev.devApiType;
        IMsgHandler handler = DevApiTypeMgr.getInstance().getMsgHandler(apiType);
        JsonRspMsg rsp = new JsonRspMsg();
        rsp.device = dev;
        SendMsg msg = new SendMsg();
        msg.paramObj = param;
        try {
            // For paramIsDetail commands the parameter's text is sent as it is, and a null
            // parameter sends an empty body; other commands let the handler build the detail from
            // the SendMsg carrying the parameter.
            String detail = api.paramIsDetail ? (param == null ? "" : param.toString())
                    : handler.getSendCmdDetail(api, msg);
            String url = DevApiTypeMgr.getInstance().getHttpUrlPre(apiType)
                    + URLEncoder.encode(handler.getRealCmd(api), "UTF-8");
            // A null detail from the handler is posted as an empty body.
            JSONObject reply = new JSONObject(post(url, detail == null ? "" : detail));
            rsp.jsonRstData = reply;
            // jsonRstData is kept even when errcode is absent, but that case counts as
            // FAULT_BAD_REPLY (-2).
            rsp.faultNo = reply.optInt("errcode", FAULT_BAD_REPLY);
        } catch (IOException e) {
            rsp.faultNo = FAULT_TRANSPORT;
            VLog.w(TAG, api.cmdName + " not sent: " + e);
        } catch (JSONException e) {
            rsp.faultNo = FAULT_BAD_REPLY;
            VLog.w(TAG, api.cmdName + " bad reply: " + e);
        } catch (RuntimeException e) {
            rsp.faultNo = FAULT_BAD_PARAM;
            VLog.w(TAG, api.cmdName + " bad parameter: " + e);
        }
        // handleSynMsg runs after failures too. Its own runtime errors are logged so the reply is
        // still returned.
        try {
            handler.handleSynMsg(api, rsp);
        } catch (RuntimeException e) {
            VLog.e(TAG, e);
        }
        return rsp;
    }

    private static String post(String url, String body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
            conn.setReadTimeout(READ_TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // Fixed-length streaming sends a Content-Length header instead of buffering the body
            // inside the connection.
            conn.setFixedLengthStreamingMode(bytes.length);
            OutputStream out = conn.getOutputStream();
            out.write(bytes);
            out.close();
            int code = conn.getResponseCode();
            // A non-200 status becomes an IOException, so synSendCtrlCmd reports it as
            // FAULT_TRANSPORT (-1), the same as a timeout.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            // The whole reply is collected before decoding, so a UTF-8 character split across two
            // 4096-byte reads still decodes correctly.
            while ((n = in.read(b)) != -1) {
                buf.write(b, 0, n);
            }
            in.close();
            return new String(buf.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            // disconnect runs even when the write or read throws.
            conn.disconnect();
        }
    }
}
