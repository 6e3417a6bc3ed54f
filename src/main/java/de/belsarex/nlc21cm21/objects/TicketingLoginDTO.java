/*
 * Gson target for the event login reply; TicketingLoginAsyncTask treats a reply without an eventId
 * as a failed login.
 */
package de.belsarex.nlc21cm21.objects;

import com.google.gson.annotations.SerializedName;

/**
 * Gson target for the event login response.
 */
public class TicketingLoginDTO {

    @SerializedName("eventId")
    private String eventId;

    @SerializedName("eventTitle")
    private String eventTitle;

    public String getEventId() {
        return eventId;
    }

    public String getEventTitle() {
        return eventTitle;
    }
}
