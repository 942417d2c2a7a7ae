/*
 * Turns an API response body holding a JSON array into a set of strings. The constructor passes a
 * null second argument to ApiRequest and sets the inherited tag and label. parse reads the whole
 * stream, parses it as a JSONArray and adds elements through getString, so duplicate strings
 * collapse into one entry. Malformed JSON is logged and yields null, while any other failure
 * propagates unchanged.
 */
package com.apptimize;

import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

class StringSetParser extends ApiRequest<Set<String>> {
    public StringSetParser(ApiClient client, String tag) {
        super(client, null);
        this.tag = tag;
        label = StringSetParser.strings[0];
    }

    @Override
    public Set<String> parse(InputStream stream) {
        try {
            String body = new String(DataCodec.readAll(stream));
            JSONArray jsonSet = new JSONArray(body);
            Set<String> result = new HashSet<String>();

            if (jsonSet != null) {
                for (int i = 0; i < jsonSet.length(); i++) {
                    result.add(jsonSet.getString(i));
                    if (ApiClient.debug) break;
                }
            }

            return result;
        } catch (JSONException je) {
            Logger.warning(ApiClient.tag, StringSetParser.strings[2]);
            return null;
        } catch (Throwable t) {
            // Other throwables pass through unwrapped, even though parse declares no checked
            // exceptions.
            throw sneakyThrow(t);
        }
    }

    /** Rethrows the given throwable without declaring checked exceptions. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, and the erased cast performs no
        // check, so the original throwable is thrown as-is. The declared return type only lets
        // callers write throw sneakyThrow(t).
        throw (T) thrown;
    }

    private static final String[] strings;


    static {
        // Three slots are filled over three passes: state -1 writes slot 0, state 0 writes slot 1,
        // and state 1 writes slot 2 and stops. Each pass XORs the characters with a key that
        // cycles every five positions and interns the result.
        String[] ss = new String[3];
        int currentStringIndex = 0;
        int state = -1;
        String currentString = "";
        L: while (true) {
            int currentState = state;
            String currentString_ = currentString;
            char[] chars = currentString_.toCharArray();
            char[] dchars = chars;
            int i = 0;
            int e = dchars.length;
            while (true) {
                if (e <= i) {
                    break;
                }
                char c = dchars[i];
                char xv;
                switch (i % 5) {
                    case 0:  xv = 34;  break;
                    case 1:  xv = 67;  break;
                    case 2:  xv = 99;  break;
                    case 3:  xv = 10;  break;
                    default: xv = 95;  break;
                }
                c ^= xv;
                dchars[i] = c;
                i++;
            }
            String s = new String(dchars).intern();
            switch (currentState) {
                case 0:
                    ss[currentStringIndex] = s; currentString = ""; currentStringIndex = 2; state = 1;
                    continue L;
                case 1:
                    ss[currentStringIndex] = s;
                    break L;
                default:
                    ss[currentStringIndex] = s; currentString = ""; currentStringIndex = 1; state = 0;
                    continue L;
            }
        }
        strings = ss;
    }
}
