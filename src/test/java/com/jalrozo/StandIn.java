/*
 * A JUnit rule that reserves a free loopback port before each test and stops the server afterwards
 * if one was started. pic, serve and the three system properties all name that one port, so
 * picture URLs and API calls reach the same ApiServer. runUntil drives Robolectric's main looper
 * by hand while background threads post to it, and users turns a grid into strings for assertions.
 */
package com.jalrozo;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import model.SocialUser;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import standin.ApiServer;

/**
 * Test rule: runs the stand-in API server on a test's data, points the three settings at it,
 * stores sign-in values and lets the screens' background work reach the main looper.
 */
class StandIn extends ExternalResource {
  private int port;
  private HttpServer server;

  @Override
  protected void before() throws IOException {
    // Port 0 asks the system for a free port. The socket is closed at once so that ApiServer can
    // bind the port later.
    try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      port = socket.getLocalPort();
    }
  }

  @Override
  protected void after() {
    // server stays null in tests that never call serve.
    if (server != null) {
      server.stop(0);
    }
  }

  String pic(String id) {
    return "http://127.0.0.1:" + port + "/pic/" + id + ".png";
  }

  /** Serves data, JSON written with single quotes. */
  void serve(String data) throws IOException {
    File file = File.createTempFile("standin", ".json");
    file.deleteOnExit();
    // Every single quote becomes a double quote, so a test value cannot contain one; for example,
    // {'a':'b'} is written as {"a":"b"}.
    Files.write(file.toPath(), data.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
    server = ApiServer.start(file.getPath(), port);
    // serve must run before the screen starts its requests, because the request code reads these
    // properties when it builds each URL.
    for (String setting : new String[] { "twitter.api", "instagram.api", "facebook.graph" }) {
      System.setProperty(setting, "http://127.0.0.1:" + port + "/");
    }
  }

  static void store(String key, String value) {
    // commit writes synchronously, so the value is in place before the activity that is built next
    // reads it.
    PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString(key, value).commit();
  }

  /** Runs the main looper until done holds or millis have passed. */
  static void runUntil(BooleanSupplier done, long millis) throws InterruptedException {
    long end = System.currentTimeMillis() + millis;
    while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
      // idleFor moves the looper clock 10 ms and runs the tasks that are due, while the sleep
      // gives the real background threads time to post; with millis 5000 this makes at most about
      // 500 rounds.
      shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
      Thread.sleep(10);
    }
  }

  /** A grid's users as "full name" or "full name count". */
  static List<String> users(GridView grid) {
    List<String> users = new ArrayList<>();
    ListAdapter adapter = grid.getAdapter();
    // A grid with no adapter yet gives an empty list.
    for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
      SocialUser user = (SocialUser) adapter.getItem(i);
      // For example, Bob with nb null prints as "Bob", and Lu with nb "3" prints as "Lu 3".
      users.add(user.getFullname() + (user.getNb() == null ? "" : " " + user.getNb()));
    }
    return users;
  }
}
