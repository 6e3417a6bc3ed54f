package de.belsarex.nlc21cm21.objects;

import com.google.gson.annotations.SerializedName;

/**
 * Gson target for one ticket validation. valide is 1 for an admitted ticket; count is the
 * event's admissions so far.
 */
public class TicketScanResponseDTO {

    @SerializedName("valide")
    private int valide;

    @SerializedName("message")
    private String message;

    @SerializedName("title")
    private String title;

    @SerializedName("count")
    private String count;

    public int getValide() {
        return valide;
    }

    public String getMessage() {
        return message;
    }

    public String getTitle() {
        return title;
    }

    public String getCount() {
        return count;
    }
}
