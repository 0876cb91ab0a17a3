/*
 * Serializable holder of a named counter's number and its hash string.
 */
package net.ralnolin.egg_3;

import java.io.Serializable;

public class Counter implements Serializable
{
    protected String mName; // TITLE
    protected Long mNumber;
    protected String mHash;
}
