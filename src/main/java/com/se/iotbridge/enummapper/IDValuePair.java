package com.se.iotbridge.enummapper;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Class that identifies a numeric id for a string enumeration
 */

class IDValuePair implements Serializable {

    /**
     * id of the enumeration string
     */
    private short id;

    /**
     * The enumeration string that this id stands for.
     */
    private String enumString;

    /**
     * IDValuePair constructor
     * @param id id of the enumeration string
     * @param enumString enumeration string
     */
    IDValuePair(short id, String enumString) {
        this.id = id;
        this.enumString = enumString;
    }

    public short getId() {
        return id;
    }

    public void setId(short id) {
        this.id = id;
    }

    String getEnumString() {
        return enumString;
    }

    public void setEnumString(String enumString) {
        this.enumString = enumString;
    }

    /**
     * Custom format: a short then the string. readObject must read them in the same order and with
     * the same types.
     */
    private void writeObject(ObjectOutputStream stream) throws IOException {
        stream.writeShort(id);
        stream.writeObject(enumString);
    }

    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException{
        id = stream.readShort();
        enumString = (String) stream.readObject();
    }

    @Override
    public String toString() {
        // Example: id 2 and "On" give "2\tOn\t".
        return id+"\t" + enumString + "\t";
    }
}
