/*
 * Holds an address value for an object parameter. It extends ParamValue's object and parameter ids
 * with a house id, flat, room, pod and floor, plus a full address string, a comment and a format
 * key. It has only plain getters and setters with no XML annotations. Every setter returns this so
 * calls chain, and the ParamValue setters are overridden to keep that return type.
 */
package ru.seltevo.bgbilling.kernel.contract.object.common.bean;

public class ParamAddressValue extends ParamValue {
    /**
     * The int parts default to 0 and the string parts to null until set, so an unset flat or room
     * reads as null while an unset floor reads as 0.
     */
    private int houseId;
    private String flat;
    private String room;
    private int pod;
    private int floor;

    private String address;
    private String comment;
    private String formatKey;

    public String getAddress() {
        return address;
    }

    public String getComment() {
        return comment;
    }

    public String getFlat() {
        return flat;
    }

    public int getFloor() {
        return floor;
    }

    public String getFormatKey() {
        return formatKey;
    }

    public int getHouseId() {
        return houseId;
    }

    public int getPod() {
        return pod;
    }

    public String getRoom() {
        return room;
    }

    public ParamAddressValue setAddress(String address) {
        this.address = address;
        return this;
    }

    public ParamAddressValue setComment(String comment) {
        this.comment = comment;
        return this;
    }

    public ParamAddressValue setFlat(String flat) {
        this.flat = flat;
        return this;
    }

    public ParamAddressValue setFloor(int floor) {
        this.floor = floor;
        return this;
    }

    public ParamAddressValue setFormatKey(String formatKey) {
        this.formatKey = formatKey;
        return this;
    }

    public ParamAddressValue setHouseId(int houseId) {
        this.houseId = houseId;
        return this;
    }

    public ParamAddressValue setPod(int pod) {
        this.pod = pod;
        return this;
    }

    public ParamAddressValue setRoom(String room) {
        this.room = room;
        return this;
    }

    @Override
	public ParamAddressValue setObjectId(int value) {
        super.setObjectId(value);
        return this;
    }

    @Override
	public ParamAddressValue setParamId(int paramId) {
        super.setParamId(paramId);
        return this;
    }
}
