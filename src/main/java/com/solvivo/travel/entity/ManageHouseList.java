/*
 * Declares a Serializable type with no fields, so an instance carries no data of its own.
 */
package com.solvivo.travel.entity;

import java.io.Serializable;

public class ManageHouseList implements Serializable {
}
