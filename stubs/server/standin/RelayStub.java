package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the TCP relay server whose address the plug-in list gives (firmware_tcp_ip and
 * firmware_tcp_port). Doors connect to it and announce themselves with a frame of their own
 * (type 4); the app sends request frames, one at a time. Each request goes to the door its
 * destination MAC names, and the door's answer comes back; when that door is not connected the
 * answer is the offline error (-10005).
 */
public class RelayStub {

	/** One port for every run: the app keeps the relay's address it read last (RestClient). */
	public static final int PORT = 8995;

	private final ServerSocket server;
	private final Map<String, Socket> doors = new ConcurrentHashMap<>();
	private volatile boolean running = true;
	/** When above 0, each answer to the app goes out in two writes, the first of this many bytes. */
	public volatile int splitAt;

	public RelayStub() throws IOException {
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress("127.0.0.1", PORT));
		Thread t = new Thread(this::accept, "relay");
		t.setDaemon(true);
		t.start();
	}

	public int port() {
		return server.getLocalPort();
	}

	public void stop() throws IOException {
		running = false;
		server.close();
		for (Socket s : doors.values()) {
			s.close();
		}
	}

	private void accept() {
		while (running) {
			try {
				Socket s = server.accept();
				Thread t = new Thread(() -> serve(s), "relay-peer");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void serve(Socket s) {
		try {
			InputStream in = s.getInputStream();
			OutputStream out = s.getOutputStream();
			byte[] buf = new byte[5120];
			int n = in.read(buf);
			if (n >= 26 && buf[4] == DoorStub.TYPE_DEVICE) {
				doors.put(mac(buf, 7), s);
				return;
			}
			while (n >= 26) {
				byte[] answer = forward(Arrays.copyOf(buf, n));
				int first = splitAt > 0 ? Math.min(splitAt, answer.length) : answer.length;
				out.write(answer, 0, first);
				out.flush();
				if (first < answer.length) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						return;
					}
					out.write(answer, first, answer.length - first);
					out.flush();
				}
				n = in.read(buf);
			}
			s.close();
		} catch (IOException e) {
			// the peer went away
		}
	}

	private byte[] forward(byte[] request) {
		String dest = mac(request, 15);
		Socket door = doors.get(dest);
		if (door != null) {
			synchronized (door) {
				try {
					door.setSoTimeout(4000);
					door.getOutputStream().write(request);
					door.getOutputStream().flush();
					byte[] buf = new byte[5120];
					int n = door.getInputStream().read(buf);
					if (n > 0) {
						return Arrays.copyOf(buf, n);
					}
				} catch (IOException e) {
					// the door is gone
				}
				doors.remove(dest, door);
			}
		}
		return offline(request);
	}

	/** The error frame the relay answers for a door that is not connected. */
	private static byte[] offline(byte[] request) {
		return DoorStub.frame(Arrays.copyOfRange(request, 15, 23), request[5], 0x02, Arrays.copyOfRange(request, 7, 15),
				DoorStub.intBytes(-10005));
	}

	private static String mac(byte[] frame, int offset) {
		StringBuilder sb = new StringBuilder();
		for (int i = offset; i < offset + 8; i++) {
			sb.append(String.format("%02X", frame[i]));
		}
		return sb.toString();
	}

	public boolean hasDoor(String mac) {
		return doors.containsKey(mac(DoorStub.macBytes(mac), 0));
	}
}
