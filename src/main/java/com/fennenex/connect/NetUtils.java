/*
 * Performs a blocking HTTP request and returns the response body as bytes, or null. The overloads
 * default to attempt 1, and each retry calls the four-argument form with a higher attempt count
 * until MAX_INTENTOS is exceeded. A non-empty post string is sent as a form-encoded body before
 * connecting. A 200 body is read fully and gunzipped when it is gzip data, otherwise kept raw.
 * Codes -1 and 449 and any exception trigger a retry; other status codes return null.
 */
package com.fennenex.connect;

import com.fennenex.compat.Compatibility;
import com.fennenex.data.Config;
import com.fennenex.tools.Functions;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.GZIPInputStream;

public class NetUtils
{
	private static final String TAG = "#NETUTILS#";

	/**
	 * With the check below, attempts 1 to 3 are made and attempt 4 returns null, so one call makes
	 * at most three requests.
	 */
	private static final int MAX_INTENTOS = 3;

	public static byte[] doConnect(final String url, final String post) {
		return doConnect(url, post, 1);
	}

	public static byte[] doConnect(final String url, final String post, int cuenta_intentos)
	{
		return doConnect(url, post, cuenta_intentos, true);
	}

	public static byte[] doConnect(final String url, final String post, int cuenta_intentos, boolean new_connect)
	{
		// Example: attempt 1 gets 449, attempt 2 and 3 throw, and attempt 4 stops here with null.
		if (cuenta_intentos >MAX_INTENTOS) return null;

		Functions.myLog("zzz","Intentos: "+cuenta_intentos+" de "+MAX_INTENTOS);
		
	    URLConnection connection = null;
	    InputStream stream = null;
	    ByteArrayOutputStream outStream = null;
	    byte[] response = null;
	    // Keep-alive is disabled process-wide, matching the "Connection: close" header, so each
	    // attempt opens a fresh connection.
	    System.setProperty("http.keepAlive", "false");
		byte[] buffer = new byte[16384];
		int readed;
		
		try
		{
			// Paths not starting with "http" (which also covers https) are resolved against
			// Config.gameURL; the later HttpURLConnection casts require an http or https URL.
			connection = new URL((url.startsWith("http"))?url:(Config.gameURL+url)).openConnection();
	
			connection.setRequestProperty("User-Agent", "FromTheBench Android Client");
			connection.setRequestProperty("Connection", "close");
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(30000);
			
			// A null or empty post string sends no body; otherwise the body is written and closed
			// before connect.
			if(post != null && post.length() > 0)
			{
				connection.setDoOutput(true);
				connection.setRequestProperty("METHOD", "POST");
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				
				OutputStreamWriter out = new OutputStreamWriter(connection.getOutputStream());
				out.write(post);
				out.flush();
				out.close();
			}

			connection.connect();
			connection.getContentLength();//TODO con esto se puede hacer la barra de progreso.
			Functions.myLog(TAG,"responseCode: "+((HttpURLConnection)connection).getResponseCode());
			// A status of -1 means the response was not valid HTTP.
			int response_code = ((HttpURLConnection)connection).getResponseCode();

			// -1 and 449 mean the request should be retried
			if (response_code == -1 || response_code==449)
			{
				cuenta_intentos++;
				return doConnect(url, post, cuenta_intentos);
			}
			// Any status other than 200 that is not retried leaves response null.
			if (response_code == HttpURLConnection.HTTP_OK)
			{
				outStream = new ByteArrayOutputStream(8192);
				stream = new DataInputStream(connection.getInputStream());

				// The body is read in 16 KB chunks until read returns -1.
				while((readed = stream.read(buffer, 0, buffer.length)) > 0)
				{
					outStream.write(buffer, 0, readed);
				}
			
				response = outStream.toByteArray();
				stream.close();
				outStream.close();

				// the body may be gzipped; if not, the raw bytes are kept
				try
				{
					// If the bytes are not gzip data, the GZIPInputStream constructor throws, the
					// catch below swallows it, and response keeps the raw bytes.
					stream = new DataInputStream(new GZIPInputStream(new ByteArrayInputStream(response)));
					outStream = new ByteArrayOutputStream(0);
					while((readed = stream.read(buffer, 0, buffer.length)) > 0)
					{
						outStream.write(buffer, 0, readed);
					}
				
					response = outStream.toByteArray();
				}
				catch(Exception e) { }
			
				stream.close();
				outStream.close();

				Functions.myLog(TAG, response.toString());
        }



		}
		catch (Exception e)
		{
			if(Compatibility.debuggable)
				e.printStackTrace();

			try
			{
				// The error body is only drained and logged, never returned.
				stream = ((HttpURLConnection)connection).getErrorStream();

				while((readed = stream.read(buffer)) > 0)
				{
					Functions.myLog(""+readed);
				}
				stream.close();
				Functions.myLog(TAG, "Error: "+buffer.toString());
			}
			catch(Exception ex) { }
			finally
			{
				// Every exception, including one on the error stream, leads to another attempt,
				// and that attempt's result becomes this call's return value.
				cuenta_intentos++;
				response = doConnect(url, post, cuenta_intentos, false);
			}
		}
		finally
		{
			// The connection is disconnected even after a recursive retry has returned, so each
			// attempt releases its own connection.
			if (connection != null) ((HttpURLConnection)connection).disconnect();
		}
		return response;
	}
	
}
