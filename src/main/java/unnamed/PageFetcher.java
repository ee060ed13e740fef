/*
 * Sends HTTP GET or POST requests to one of several hosts and returns the raw response body,
 * retrying on the next host when a reply is missing or not recognised. fetchWithFailover calls
 * sendRequest up to five times, classifies each reply by its leading text and rotates the shared
 * host field between attempts. sendRequest builds its URL from that field and holds AppState.lock
 * for the whole network exchange. It records in lastError the stage it reached, and that text
 * stands in for the reply when it returns null.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;

public final class PageFetcher {
  // must synchronize over AppState.lock before using these members
  //
  private String host; // name or ip (#.#.#.#)
  private String lastError = "";

  private int connectAttempts = 0;

  /**
   * When true, sendRequest adds browser-style User-Agent, Accept, Accept-Encoding and
   * Accept-Charset headers.
   */
  public boolean browserHeaders = false;

  /**
   * In binary mode the bytes are not decoded, and any received body is reported as "ok ", so it
   * passes the success check in fetchWithFailover.
   */
  private static String decodeResponse(byte[] bytes, boolean return_binary) throws Exception {
    String sr_i = "";

    if (return_binary) {
      sr_i = "ok ";
    } else {
      sr_i = new String(bytes, "UTF-8");
    }
    return sr_i;
  }

  public final byte[] fetchWithFailover(String store_data, String url, boolean return_binary,
      String[] host_arr) throws Exception {
    // host_arr needs at least one entry; the first attempt goes to host_arr[0].
    host = host_arr[0];
    int server_idx = 0;

    byte[] data = null;
    String sr = null;
    boolean sr_ok = false;

    int n_o_tries = 0;
    while (n_o_tries < 5 && !sr_ok) {
      System.out.println("n_o_tries=" + n_o_tries + " url=" + url);
      data = sendRequest(store_data, url);
      if (data == null) {
        sr = lastError;
      } else {
        sr = decodeResponse(data, return_binary);
        System.out.println("sr=" + sr + "end of sr");
      }

      // A reply is final when it starts with "ok ", an XML declaration or "error "; anything else,
      // including the lastError text that replaces a null result, moves on to the next host.
      if (sr.startsWith("ok ") || sr.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
          || sr.startsWith("error ")) {
        sr_ok = true;
      } else if (sr.startsWith("connection-problem")) {
        // Example with two hosts: attempt 0 uses host 0, a failure switches to host 1, and a
        // second failure switches back to host 0. With one host, all five attempts use it.
        host = host_arr[(server_idx + 1) % host_arr.length];
      } else {
        System.out.println("nav");
        host = host_arr[(server_idx + 1) % host_arr.length];
        System.out.println(sr);
      }
      n_o_tries++;
      server_idx = (server_idx + 1) % host_arr.length;
    }

    // sr_ok is still false only after five attempts without a final reply.
    if (!sr_ok) {
      throw new Exception("All servers are down");
    }
    if (data == null) {
      throw new Exception(lastError);
    }
    String sr2 = decodeResponse(data, return_binary);

    // Error response
    //
    if (sr2.startsWith("error ")) {
      throw new Exception(sr2);
    }

    // Redirect response
    //
    if (sr2.startsWith("redirect ")) {
      // Error and redirect replies are raised with their full text as the message, so data is
      // returned only for other replies.
      throw new Exception(sr2);
    }

    return data;
  }

  public final String getLastError() {
    synchronized (AppState.lock) {
      return lastError;
    }
  }

  public final byte[] sendRequest(String store_data, String url) {
    // url is the part after the host name; the scheme and the current host are put in front of it.
    url = "http://" + host + url;
    System.out.println("url=" + url);
    byte[] data = null;
    synchronized (AppState.lock) {
      // lastError is set before each stage, so a null return leaves the text of the stage that
      // failed: "connection-problem write" for opening and setup, "connection-problem postwrite"
      // for sending the body, and "error reading bytes" for reading the response.
      lastError = "connection-problem write";
      try {

        HttpConnection httpConn = null;
        InputConnection inpConn = null;
        DataInputStream input = null;
        OutputConnection outputConn = null;
        OutputStream output = null;

        try {
          httpConn = (HttpConnection) Connector.open(url);
          httpConn.setRequestProperty("Connection", "Keep-Alive");

          if (browserHeaders) {
            httpConn.setRequestProperty("User-Agent",
                "Mozilla/5.0 (Windows; U; Windows NT 5.1; nl; rv:1.8.1.11) Gecko/20071127 Firefox/2.0.0.11");

            httpConn.setRequestProperty("Accept",
                "text/xml,application/xml,application/xhtml+xml,text/html;q=0.9,text/plain;q=0.8,image/png,*/*;q=0.5");
          }

          if (browserHeaders) {
            httpConn.setRequestProperty("Accept-Encoding", "gzip,deflate");
            httpConn.setRequestProperty("Accept-Charset", "ISO-8859-1,utf-8;q=0.7,*;q=0.7");
          }
          httpConn.setRequestProperty("Accept-Language", "en-us;q=0.7,en;q=0.3");
          if (store_data == null) {
            httpConn.setRequestProperty("Content-type", "text/html; charset=UTF-8");
            httpConn.setRequestMethod(HttpConnection.GET);
          } else {
            httpConn.setRequestProperty("Content-type", "application/x-www-form-urlencoded");

            // Content-Length and the written body both come from store_data.getBytes(), so the
            // declared length matches the bytes sent.
            httpConn.setRequestProperty("Content-Length", "" + store_data.getBytes().length);
            httpConn.setRequestMethod(HttpConnection.POST);
          }

        } catch (Exception e) {
          if (httpConn != null) {
            httpConn.close();
          }
          return null;
        }

        if (store_data != null) {
          try {
            outputConn = (OutputConnection) httpConn;
            output = outputConn.openOutputStream();
            System.out.println("post_args=" + store_data);
            output.write(store_data.getBytes());
            output.close();
            output = null;
          } catch (Exception e) {
            if (output != null) {
              output.close();
            }
            if (httpConn != null) {
              httpConn.close();
            }
            lastError = "connection-problem postwrite";
            return null;
          }
        }
        try {
          Thread.sleep(100);
          connectAttempts++;
          // getResponseCode sends the request and waits for the reply before the length and body
          // are read; the status value itself is not checked.
          httpConn.getResponseCode();

          int bblen = (int) httpConn.getLength();
          inpConn = (InputConnection) httpConn;
          input = inpConn.openDataInputStream();

          ByteArrayOutputStream bout = new ByteArrayOutputStream();
          System.out.println("bblen=" + bblen);
          lastError = "error reading bytes";
          // getLength gives -1 when the server declares no length, which takes the read-until-end
          // branch.
          if (bblen <= 0) {
            // length unknown: read until end of stream
            int t;
            while ((t = input.read()) != -1) {
              bout.write((byte) t);
            }
            bout.flush();
            data = bout.toByteArray();
            bout.close();
          } else {
            data = new byte[bblen];
            // readFully waits for exactly bblen bytes and throws if the stream ends early; the
            // catch turns that into a null result.
            input.readFully(data);

          }
        } catch (Exception e) {
          data = null; // a response cut short is no response
        }

        if (input != null) {
          input.close();
        }
        if (httpConn != null) {
          httpConn.close();
        }
      } catch (IOException e) {
        // Closing the stream or connection can throw IOException, and that also yields null.
        return null;

      }

    }
    return data;
  }

}
