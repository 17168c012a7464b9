/*
 * Stand-in web API (see ApiServer): routes of one part of the app.
 */
package stub;

final class AccountApi {

    static void register(ApiServer s) {
    }
}
