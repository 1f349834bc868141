package com.bririrex.app.sdk.transport.model;

import org.json.JSONObject;

/** A reply whose body is JSON. */
public class JsonRspMsg extends RspMsg {
    /** The whole reply object {"errcode":..,"data":{..}}; an empty object when there was no reply. */
    public JSONObject jsonRstData = new JSONObject();
}
