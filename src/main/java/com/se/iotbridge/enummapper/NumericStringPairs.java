package com.se.iotbridge.enummapper;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Class that performs numeric identifications for enum strings.
 *
 */

public class NumericStringPairs implements Serializable{
    private static final long serialVersionUID = 2986542758249148956L;
    private static final String TOKEN_SEPARATOR = "-";

    /**
     * Each position identifies a pair ID-enumString
     */
    private List<IDValuePair> valuePairsList;

    /**
     * Constructor of NumericStringPairs
     */
    public NumericStringPairs() {
        // Codes equal list positions starting at 0 while entries are only appended.
        valuePairsList = new ArrayList<IDValuePair>();
    }

    /**
     * Adds a new enum string and gets the numeric encoding for it. Note
     * that this operation will always add to the back of the buffer and will
     * return a numeric code representing its position in the vector for the given operation.
     *
     * @param enumString enumeration string
     * @return the numeric code assigned to the enum string
     */
    public synchronized double addMapping(String enumString) {
        // The size is cast to short, so beyond 32767 entries codes wrap to negative values.
        // Example: a list of 3 entries gets code 3.
        int listSize = valuePairsList.size();
        valuePairsList.add(new IDValuePair((short)listSize, enumString));
        return (double) listSize;
    }

    /**
     * Returns the enum string associated with a numeric value.
     * @param key the numeric value
     * @return String with the enum string found
     */
    synchronized String getEnumeratedString(short key) {
        // Throws IndexOutOfBoundsException when no entry has this id; call containsKey first. With
        // duplicates the first match wins.
        List<IDValuePair> valuePairs = valuePairsList.stream().filter(i -> i.getId() == key).collect(Collectors.toList());
        return valuePairs.get(0).getEnumString();
    }

    /**
     * Finds out if an id exists in the list
     *
     * @param id numeric id
     * @return boolean if exist or not
     */
    synchronized boolean containsKey(short id) {
        return valuePairsList.stream().anyMatch(i -> i.getId() == id);
    }

    /**
     * Finds out if an enum string exists in the list
     *
     * @param val enum string
     * @return boolean if exist or not
     */
    synchronized boolean containsValue(String val) {
        // Throws NullPointerException if a stored string is null.
        return valuePairsList.stream().anyMatch(i -> i.getEnumString().equals(val));
    }

    /**
     * Returns the numeric value associated with a enum string
     *  @param key string
     * @return the numeric id of the enum string
     */
    public synchronized short getEnumeratedNumber(String key) {
        // Throws when the string is absent. For a repeated string, the oldest code is returned.
        List<IDValuePair> valuePairs = valuePairsList.stream().filter(i -> i.getEnumString().equals(key)).collect(Collectors.toList());
        return valuePairs.get(0).getId();
    }

    private void writeObject(ObjectOutputStream stream) throws IOException{
        // Only the list is written; changing its element type breaks files already saved.
        stream.writeObject(valuePairsList);
    }

    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        valuePairsList = (List<IDValuePair>) stream.readObject();
    }

    @Override
    public String toString() {
        return valuePairsList.stream().map(IDValuePair::toString).collect(Collectors.joining(TOKEN_SEPARATOR));
    }

    public List<IDValuePair> getValuePairsList() {
        // Returns the live list, so changes made through it skip the synchronized methods.
        return valuePairsList;
    }
}
