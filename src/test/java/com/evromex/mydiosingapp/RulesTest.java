/*
 * Checks behaviour the app's helper classes must keep. Multipart uploads are sent to a local echo
 * server, and the returned bytes show exactly what was sent. Purchase signatures must verify only
 * with the matching key over the exact data. UTC date strings must parse and round-trip, and
 * comment times must shorten by their age. The recording screen's vocal button must switch the
 * player's vocal channel. Each HTTP test starts its own loopback servers on free ports and stops
 * them in finally.
 */
package com.evromex.mydiosingapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import com.evromex.library.HttpMultipart;
import com.evromex.library.HttpRequest;
import com.evromex.util.DateConverter;
import com.evromex.util.Security;
import com.evromex.util.TimestampFormatter;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The rules the jobs rest on, in the classes written from their callers. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppTour.server();
    }

    /** An HTTP server that answers each POST with the Content-Type it got, a blank line and the body it got. */
    private static HttpServer echo(int status) throws Exception {
        // Port 0 lets the system choose a free port, which callers read back through
        // getAddress().getPort().
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", x -> {
            // getFirst gives null when no Content-Type arrived, and the echo would then begin with
            // the text null.
            byte[] head = (x.getRequestHeaders().getFirst("Content-Type") + "\n\n").getBytes(StandardCharsets.UTF_8);
            byte[] body = x.getRequestBody().readAllBytes();
            x.getResponseHeaders().set("Content-Type", "text/plain");
            // The length is declared up front as a fixed Content-Length, so it must equal the head
            // and body bytes written just below.
            x.sendResponseHeaders(status, head.length + body.length);
            x.getResponseBody().write(head);
            x.getResponseBody().write(body);
            x.close();
        });
        http.start();
        return http;
    }

    @Test
    public void multipartSendsFieldsAndFileAndReadsTheReplyAndErrors() throws Exception {
        File file = File.createTempFile("clip", ".mp3");
        Files.write(file.toPath(), "0123456789".getBytes(StandardCharsets.UTF_8));
        HttpServer ok = echo(200), bad = echo(400);
        try {
            HashMap<String, String> fields = new HashMap<>();
            fields.put("recordingId", "7");
            HttpRequest.Result r = HttpRequest.upload("http://127.0.0.1:" + ok.getAddress().getPort() + "/up", file.getPath(), fields);
            String echoed = new String(r.data, StandardCharsets.UTF_8);
            // The boundary runs from after boundary= to the first newline, which is the one the
            // echo places after the header; a head of multipart/form-data; boundary=XYZ followed
            // by a newline yields XYZ.
            String boundary = echoed.substring(echoed.indexOf("boundary=") + 9, echoed.indexOf('\n'));
            assertTrue(echoed.startsWith("multipart/form-data; boundary="));
            // Each part opens with two dashes, the boundary and CRLF headers, and its value
            // follows a blank line and ends with CRLF before the next delimiter; the file part
            // names the temp file and audio/mpeg, and the body closes with the boundary between
            // double dashes.
            assertTrue(echoed.contains("--" + boundary + "\r\nContent-Disposition: form-data; name=\"recordingId\"\r\n"));
            assertTrue(echoed.contains("\r\n\r\n7\r\n--" + boundary));
            assertTrue(echoed.contains("name=\"filename\"; filename=\"" + file.getName() + "\"\r\nContent-Type: audio/mpeg"));
            assertTrue(echoed.endsWith("\r\n\r\n0123456789\r\n--" + boundary + "--\r\n"));
            assertEquals(200, r.respCode);
            assertEquals("text/plain", r.contentType);

            // A resumed upload sends the file from the offset on; an error reply is read all the same.
            HttpMultipart resumed = new HttpMultipart("http://127.0.0.1:" + bad.getAddress().getPort() + "/up");
            // Offset 6 skips the first six bytes of 0123456789, so only 6789 may appear in the
            // file part.
            resumed.addFilePart(file.getPath(), 6);
            String reply = new String(resumed.finish(), StandardCharsets.UTF_8);
            // A 400 reply still gives its body from finish, with the status left in responseCode.
            assertEquals(400, resumed.responseCode);
            assertTrue(reply, reply.endsWith("\r\n\r\n6789\r\n--" + reply.substring(reply.indexOf("boundary=") + 9, reply.indexOf('\n')) + "--\r\n"));
        } finally {
            ok.stop(0);
            bad.stop(0);
            file.delete();
        }
    }

    @Test
    public void purchaseSignatureIsCheckedAgainstTheKey() throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(2048);
        KeyPair pair = gen.generateKeyPair();
        // verifyPurchase takes the public key as Base64 of its X.509 encoding, which getEncoded
        // returns for an RSA public key.
        String key = Base64.getEncoder().encodeToString(pair.getPublic().getEncoded());
        String data = "{\"orderId\":\"GPA.1\",\"productId\":\"mydiosing_premium_monthly\",\"purchaseToken\":\"t\"}";
        // The signature is SHA1withRSA over the UTF-8 bytes of the JSON, the scheme the check has
        // to accept.
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(pair.getPrivate());
        signer.update(data.getBytes(StandardCharsets.UTF_8));
        String sig = Base64.getEncoder().encodeToString(signer.sign());

        assertTrue(Security.verifyPurchase(key, data, sig));
        // A one-character change in the data, another pair's public key, text that is not key
        // material, or an empty signature must each give false rather than throw.
        assertFalse(Security.verifyPurchase(key, data.replace("GPA.1", "GPA.2"), sig));
        String otherKey = Base64.getEncoder().encodeToString(gen.generateKeyPair().getPublic().getEncoded());
        assertFalse(Security.verifyPurchase(otherKey, data, sig));
        assertFalse(Security.verifyPurchase("not a key", data, sig));
        assertFalse(Security.verifyPurchase(key, data, ""));
    }

    @Test
    public void utcDatesRoundTripAndCommentTimesShortenByAge() {
        // Formatting the current UTC time and parsing it back must land within two seconds of the
        // clock, which allows for the string keeping only whole seconds.
        Date now = DateConverter.StringToDate(DateConverter.getUTCDateTimeAsString());
        assertTrue(Math.abs(now.getTime() - System.currentTimeMillis()) < 2000);
        // 1714558830000 ms is 2024-05-01 10:20:30 UTC, so the string is read as UTC, not in the
        // local zone.
        assertEquals(1714558830000L, DateConverter.StringToDate("2024-05-01 10:20:30").getTime());
        // A string in any other pattern yields null instead of an exception.
        assertNull(DateConverter.StringToDate("01/05/2024"));

        TimestampFormatter f = new TimestampFormatter();
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 13);
        c.set(Calendar.MINUTE, 5);
        assertEquals("13:05", f.format(c.getTime()));
        // Moving back one day, or forward on the first day of the year, leaves today but keeps the
        // year, so day and short month come before the time.
        c.add(Calendar.DAY_OF_YEAR, c.get(Calendar.DAY_OF_YEAR) > 1 ? -1 : 1);
        assertTrue(f.format(c.getTime()).matches("\\d\\d \\w{3} 13:05"));
        // A date in an earlier year shows day, month name and year in the default locale, with no
        // time.
        c.add(Calendar.YEAR, -1);
        assertEquals(String.format("%1$td %1$tb %1$tY", c), f.format(c.getTime()));
    }

    @Test
    public void vocalSwitchOfTheRecordingScreenTurnsTheVocalChannelOffOnlyWhereTheSongHasOne() throws Exception {
        // The click must turn the vocal channel off for vocalPos 1 and leave it on for 0; the 0
        // run comes last so its vocal_not_support toast is the latest one read below.
        for (int vocalPos : new int[] {1, 0}) {
            ScreenRecording.startActivity(org.robolectric.Robolectric.setupActivity(Activity.class), "http://127.0.0.1/song.mp3", "Morning Tide", "Artist", 1, vocalPos);
            // The intent recorded by startActivity is taken back from the shadow application and
            // launched through AppTour.
            Intent started = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            Activity screen = AppTour.open(started);
            screen.findViewById(R.id.btnVocal).performClick();
            // The player field is private, so it is read by reflection, and renaming it breaks the
            // test here.
            Field field = ScreenRecording.class.getDeclaredField("player");
            field.setAccessible(true);
            com.evromex.exoplayer2.SimpleExoPlayer player = (com.evromex.exoplayer2.SimpleExoPlayer) field.get(screen);
            assertEquals(vocalPos == 0, player.isVocalOn());
            // Volume stays at 1 in both runs, so the switch never works through the overall
            // volume.
            assertEquals(1f, player.getVolume(), 0f);
        }
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.vocal_not_support), ShadowToast.getTextOfLatestToast());
    }
}
