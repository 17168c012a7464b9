/*
 * Stand-in web API (see ApiServer): routes of one part of the app.
 */
package stub;

final class TranslateApi {

    static void register(ApiServer s) {
    }
}
