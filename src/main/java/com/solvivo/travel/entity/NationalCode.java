/*
 * Serializable country entry: an id, a name, a mobile dialing code and a capital letter,
 * presumably for grouping.
 */
package com.solvivo.travel.entity;

import java.io.Serializable;

public class NationalCode implements Serializable {

    private static final long serialVersionUID = -9042351883601369966L;
    public String CountryId;
    public String Name;
    public String MobileCode;
    public String CapitalLetter;
}
