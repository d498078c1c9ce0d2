/*
 * Plain holder for one recognition profile record: an int id and five string fields, with no
 * methods.
 */
package com.talvinex.photos.android.app.modelData;

public class Recogprofile {

    public int recognitionInProfileId;
    public String emailId;
    public String exhibition;
    public String grand;
    public String monthly;
    public String weekly;
}
