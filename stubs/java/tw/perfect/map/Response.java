/*
 * Stand-in for the indoor-map SDK's result of a call (tw.perfect.map.Response), which no registry
 * serves.
 */
package tw.perfect.map;

public class Response {

    public enum Status { Ready, Failure }

    public final Status status;
    public final int responseCode;

    public Response(Status status, int responseCode) {
        this.status = status;
        this.responseCode = responseCode;
    }
}
