/*
 * Runs one ticket check off the UI thread. doInBackground posts the URL with no cookie and no
 * body; onPostExecute, back on the UI thread, gives the listener either a parsed verdict or a
 * message.
 */
package de.belsarex.nlc21cm21.servercalls;

import android.app.Activity;
import android.os.AsyncTask;

import de.belsarex.nlc21cm21.TicketingScannerActivity;
import de.belsarex.nlc21cm21.objects.TicketScanResponseDTO;

/**
 * Sends one ticket validation URL and reports the server's verdict, or a message when there is
 * none, on the UI thread.
 */
public class TicketingAsyncTask extends AsyncTask<String, Void, ServerRequest> {

    private Activity activity;
    private TicketingScannerActivity.TicketScanOnComplete listener;

    public TicketingAsyncTask(Activity activity, TicketingScannerActivity.TicketScanOnComplete listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    protected ServerRequest doInBackground(String... strings) {
        return ServerRequest.post(strings[0], null, null);
    }

    @Override
    protected void onPostExecute(ServerRequest request) {
        TicketScanResponseDTO ticket = request.json(TicketScanResponseDTO.class);
        // A parsed 200 reply counts as success even when valide is not 1, so the listener decides
        // admission itself. Any other status, or an unparsable body, goes to onFailure.
        if (ticket != null) {
            listener.onSuccess(ticket);
        } else {
            listener.onFailure(request.message(activity));
        }
    }
}
