/*
 * Runs the event login off the UI thread and reports the result. Only the first string passed to
 * execute is used, as the URL.
 */
package de.belsarex.nlc21cm21.servercalls;

import android.app.Activity;
import android.os.AsyncTask;

import de.belsarex.nlc21cm21.TicketingLoginActivity;
import de.belsarex.nlc21cm21.objects.TicketingLoginDTO;

/**
 * Sends the event login URL and reports the event, or the server's message, on the UI thread.
 */
public class TicketingLoginAsyncTask extends AsyncTask<String, Void, ServerRequest> {

    private Activity activity;
    private TicketingLoginActivity.TicketLoginTaskComplete listener;

    public TicketingLoginAsyncTask(Activity activity, TicketingLoginActivity.TicketLoginTaskComplete listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    protected ServerRequest doInBackground(String... strings) {
        return ServerRequest.post(strings[0], null, null);
    }

    @Override
    protected void onPostExecute(ServerRequest request) {
        TicketingLoginDTO response = request.json(TicketingLoginDTO.class);
        // A 200 reply without an eventId fails too. For example, {"message":"..."} parses to a DTO
        // with a null eventId, so the listener gets that message through request.message.
        if (response != null && response.getEventId() != null) {
            listener.onSuccess(response);
        } else {
            listener.onFailure(request.message(activity));
        }
    }
}
