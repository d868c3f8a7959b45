package com.ixderia.securechat.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.ixderia.securechat.R;
import com.ixderia.securechat.activity.KbHostActivity;
import com.ixderia.securechat.fragment.KbListFragment;
import com.ixderia.securechat.fragment.KbWebViewFragment;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class KbTest {
    /**
     * Two items whose links point back at the same local host and port.
     */
    private static final String FEED = "<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>Help</title>"
            + "<item><title>First steps</title><link>http://127.0.0.1:8089/kb/1</link>"
            + "<description>Start here</description></item>"
            + "<item><title>Backup</title><link>http://127.0.0.1:8089/kb/2</link>"
            + "<description>Keep a copy</description></item></channel></rss>";

    @Test
    public void feedListOpensArticle() throws Exception {
        // Fixed port 8089; create throws if the port is already bound.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8089), 0);
        server.createContext("/kb/rss.xml", exchange -> {
            byte[] body = FEED.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/rss+xml");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            ActivityController<KbHostActivity> kb = Robolectric.buildActivity(KbHostActivity.class).setup();
            KbListFragment list = (KbListFragment) kb.get().getSupportFragmentManager()
                    .findFragmentById(R.id.kb_container);
            ListView view = list.getListView();
            SignedIn.waitFor(() -> view.getAdapter().getCount() == 2);
            assertEquals(2, view.getAdapter().getCount());
            // Position 1 is the second item, Backup.
            view.performItemClick(view, 1, 1);
            kb.get().getSupportFragmentManager().executePendingTransactions();
            Fragment shown = kb.get().getSupportFragmentManager().findFragmentById(R.id.kb_container);
            assertTrue(shown instanceof KbWebViewFragment);
            // Argument values are collected without relying on their key names, so only the title,
            // description and link themselves are checked.
            java.util.Set<Object> args = new java.util.HashSet<>();
            for (String key : shown.getArguments().keySet()) {
                args.add(shown.getArguments().get(key));
            }
            assertTrue(args.containsAll(java.util.Arrays.asList("Backup", "Keep a copy", "http://127.0.0.1:8089/kb/2")));
            kb.pause().stop().destroy();
        } finally {
            server.stop(0);
        }
    }
}
