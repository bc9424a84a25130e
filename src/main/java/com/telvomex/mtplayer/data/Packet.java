/*
 * Carries a command string, a DataInfo of named values and a list of registration IDs.
 * toPacketData nests them as regIds plus a payload map that holds command and data.
 */
package com.telvomex.mtplayer.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Packet implements Serializable {
    private String command;
    private DataInfo data;
    private List<String> regIds = null;

    public Packet() {
        // Empty command, with empty data and an empty ID list.
        this("");
    }

    public Packet(final String command) {
        this.command = command;
        this.data = new DataInfo();
        this.regIds = new ArrayList<String>();
    }

    public Packet(final String command, final DataInfo data) {
        this.command = command;
        this.data = data;
        this.regIds = new ArrayList<String>();
    }

    public Packet(final String command, final DataInfo data, final List<String> regIds) {
        this.command = command;
        this.data = data;
        // The given list is stored by reference, so addRegId adds to the caller's list.
        this.regIds = regIds;
    }

    public void addRegId(final String regId) {
        regIds.add(regId);
    }

    public String getCommand() {
        return command;
    }

    public void addData(final String name, final Object value) {
        data.put(name, value);
    }

    public Object getData(final String name) {
        return data.get(name);
    }

    public DataInfo getData() {
        return data;
    }

    public void setCommand(final String command) {
        this.command = command;
    }

    public void setData(final DataInfo data) {
        this.data = data;
    }

    public DataInfo toPacketData() {
        DataInfo packetData = new DataInfo();
        DataInfo payload = new DataInfo();
        // Values are put by reference, so later changes to regIds or data show up in the returned
        // map.
        packetData.set("regIds", regIds);

        payload.set("command", command);
        payload.set("data", data);
        packetData.set("payload", payload);
        return packetData;
    }

    @Override
    public String toString() {
        // data.toString uses its preKey when one is set.
        return command + ":" + data.toString();
    }
}
