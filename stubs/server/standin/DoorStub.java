package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for a door controller (a roller-door controller with a Wi-Fi module), on loopback.
 * It listens on UDP 8997 of its own address (127.0.0.x) and answers each command to the sender
 * with the frame the app parses (type 4, its MAC); it sends its status to UDP 8996 every two
 * seconds; once told its server (cmd 8) it keeps a TCP link to the relay stand-in and serves
 * the same commands over it. Door position, lock, the phone it is bound to, its firmware version
 * and its AP password are its state. A door not yet set up (awaitEsptouch) is silent until an
 * ESP-Touch request on UDP 7001 names the SSID and password of its Wi-Fi; it answers with its
 * BSSID and IP, then joins and starts its status.
 */
public class DoorStub {

	public static final int COMMAND_PORT = 8997;
	public static final int STATUS_PORT = 8996;
	public static final int ESPTOUCH_PORT = 7001;
	static final int TYPE_DEVICE = 4;

	public final String mac;
	public final String ip;
	/** "version date": the app compares the part before the space with the server's firmware. */
	public volatile String version = "1.0.5 20160101";
	public volatile String apPassword = "12345678";
	/** 0 unlocked, 3 locked. */
	public volatile int lockStatus = 0;
	/** 0 half-closed, 1 closed, 2 open, 3 half-open (where a stop leaves it). */
	public volatile int doorStatus = 1;
	/** The phone id (MAC encoding) the door is bound to, or null. */
	public volatile byte[] boundTo;
	/** A door that someone else already set up: its status carries the "used" flag. */
	public volatile boolean used;
	public volatile String serverIp;
	public volatile int serverPort;
	/** Where the status goes: the loopback broadcast, so both of the phone's listeners on 8996 hear it. */
	public volatile String statusTarget = "127.255.255.255";

	/** How the last control command (cmd 1) came: "udp" or "relay". */
	public volatile String controlVia;

	private DatagramSocket udp;
	private ScheduledFuture<?> moving;
	private Socket relay;
	private final ScheduledExecutorService timer = Executors.newScheduledThreadPool(2);
	private volatile boolean running;
	/** The Wi-Fi a door not yet set up is placed in (SSID and password it waits for). */
	public volatile String wifiSsid, wifiPassword;
	private volatile boolean joined = true;
	private DatagramSocket esptouch;

	public DoorStub(String mac, String ip) {
		this.mac = mac;
		this.ip = ip;
	}

	public DoorStub start() throws IOException {
		running = true;
		udp = new DatagramSocket(new InetSocketAddress(ip, COMMAND_PORT));
		udp.setBroadcast(true);
		Thread t = new Thread(this::serveUdp, "door-" + mac);
		t.setDaemon(true);
		t.start();
		timer.scheduleAtFixedRate(this::sendStatus, 0, 2, TimeUnit.SECONDS);
		if (!joined) {
			esptouch = new DatagramSocket(null);
			esptouch.setReuseAddress(true);
			esptouch.bind(new InetSocketAddress(ESPTOUCH_PORT));
			Thread e = new Thread(this::serveEsptouch, "door-esptouch-" + mac);
			e.setDaemon(true);
			e.start();
		}
		return this;
	}

	/** Makes this a door not yet set up, in the Wi-Fi ssid/password; call before start(). */
	public DoorStub awaitEsptouch(String ssid, String password) {
		wifiSsid = ssid;
		wifiPassword = password;
		joined = false;
		return this;
	}

	public boolean joined() {
		return joined;
	}

	/**
	 * Request: [ssid length][ssid][6 bytes BSSID][password length][password][hidden]. Answer to the
	 * sender: [ssid + password length + 9][6 bytes own BSSID][4 bytes own IP].
	 */
	private void serveEsptouch() {
		byte[] buf = new byte[256];
		while (running && !joined) {
			try {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				esptouch.receive(p);
				ByteBuffer b = ByteBuffer.wrap(p.getData(), 0, p.getLength());
				byte[] ssid = new byte[b.get() & 0xff];
				b.get(ssid).position(b.position() + 6);
				byte[] pwd = new byte[b.get() & 0xff];
				b.get(pwd);
				if (!new String(ssid, StandardCharsets.UTF_8).equals(wifiSsid)
						|| !new String(pwd, StandardCharsets.UTF_8).equals(wifiPassword)) {
					continue;
				}
				ByteBuffer answer = ByteBuffer.allocate(11).put((byte) (ssid.length + pwd.length + 9));
				answer.put(Arrays.copyOfRange(macBytes(mac), 2, 8)).put(InetAddress.getByName(ip).getAddress());
				esptouch.send(new DatagramPacket(answer.array(), 11, p.getSocketAddress()));
				joined = true;
				esptouch.close();
			} catch (IOException | RuntimeException e) {
				if (!running || esptouch.isClosed()) {
					return;
				}
			}
		}
	}

	public void stop() {
		running = false;
		timer.shutdownNow();
		udp.close();
		if (esptouch != null) {
			esptouch.close();
		}
		closeRelay();
	}

	private void serveUdp() {
		byte[] buf = new byte[2048];
		while (running) {
			try {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				udp.receive(p);
				byte[] reply = answer(Arrays.copyOf(p.getData(), p.getLength()), "udp");
				if (reply != null) {
					udp.send(new DatagramPacket(reply, reply.length, p.getSocketAddress()));
				}
			} catch (IOException e) {
				if (!running) {
					return;
				}
			}
		}
	}

	private void sendStatus() {
		if (!joined) {
			return;
		}
		try {
			byte[] frame = frame(2, statusFlag(), new byte[8], statusBody());
			udp.send(new DatagramPacket(frame, frame.length, InetAddress.getByName(statusTarget), STATUS_PORT));
		} catch (IOException e) {
			// the phone is not listening
		}
	}

	private int statusFlag() {
		return (boundTo != null ? 0x08 : 0) | (used ? 0x04 : 0);
	}

	private byte[] statusBody() {
		return new byte[] {(byte) lockStatus, (byte) doorStatus, 0, 0};
	}

	/** The answer to one request frame, or null for a frame that is not a request. */
	synchronized byte[] answer(byte[] req, String via) {
		if (req.length < 26 || (req[23] & 0xff) != 0xD5 || (req[24] & 0xff) != 0xAC) {
			return null;
		}
		int cmd = req[5];
		byte[] phone = Arrays.copyOfRange(req, 7, 15);
		byte[] body = Arrays.copyOfRange(req, 25, req.length - 1);
		switch (cmd) {
		case 1:
			controlVia = via;
			return frame(cmd, statusFlag(), phone, intBytes(control(body)));
		case 2:
			return frame(cmd, statusFlag(), phone, statusBody());
		case 3:
			return frame(cmd, statusFlag(), phone, rconfig());
		case 4:
			return frame(cmd, bind(body), phone, boundTo == null ? new byte[8] : boundTo);
		case 8: {
			ByteBuffer b = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN);
			serverIp = (body[0] & 0xff) + "." + (body[1] & 0xff) + "." + (body[2] & 0xff) + "." + (body[3] & 0xff);
			serverPort = b.getShort(4) & 0xffff;
			link(serverIp, serverPort);
			return frame(cmd, statusFlag(), phone, new byte[0]);
		}
		case 9:
			boundTo = null;
			lockStatus = 0;
			serverIp = null;
			if (!"relay".equals(via)) {
				closeRelay();
			}
			return frame(cmd, 0, phone, new byte[0]);
		case 10: {
			String url = new String(body, StandardCharsets.UTF_8).trim();
			timer.schedule(() -> update(url), 1, TimeUnit.SECONDS);
			return frame(cmd, statusFlag(), phone, new byte[0]);
		}
		case 20: {
			int n = 0;
			while (n < body.length && body[n] != 0) {
				n++;
			}
			apPassword = new String(body, 0, n, StandardCharsets.UTF_8);
			return frame(cmd, statusFlag(), phone, new byte[0]);
		}
		default:
			return frame(cmd, 0x02, phone, intBytes(-10003));
		}
	}

	/** Control codes: -15 up, -14 down, -16 stop, -13 lock toggle. Answers the action. */
	private int control(byte[] body) {
		int code = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN).getInt();
		if (code == -13) {
			lockStatus = lockStatus == 3 ? 0 : 3;
			return 3;
		}
		if (lockStatus == 3) {
			return 3;
		}
		if (moving != null) {
			moving.cancel(false);
		}
		if (code == -16) {
			return 0;
		}
		final int target = code == -15 ? 2 : 1;
		doorStatus = target == 2 ? 3 : 0;
		moving = timer.schedule(() -> {
			doorStatus = target;
		}, 2, TimeUnit.SECONDS);
		return target == 2 ? 1 : 2;
	}

	/** Query (FF x 8), bind (a phone id) or unbind (zeros); answers the flag. */
	private int bind(byte[] body) {
		boolean query = true, zero = true;
		for (byte b : body) {
			query &= b == (byte) 0xff;
			zero &= b == 0;
		}
		if (zero) {
			boundTo = null;
		} else if (!query && boundTo == null) {
			boundTo = body.clone();
		}
		return statusFlag();
	}

	private byte[] rconfig() {
		byte[] b = new byte[112];
		byte[] v = version.getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(v, 0, b, 0, Math.min(32, v.length));
		return b;
	}

	/** Fetches the firmware at url; its text is the new version. */
	private void update(String url) {
		try (InputStream in = new URL(url).openStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			version = out.toString(StandardCharsets.US_ASCII).trim();
		} catch (IOException e) {
			// the update fails: the version stays
		}
	}

	/** Keeps a TCP link to the relay at ip:port (a door already set up links at start). */
	public DoorStub link(String ip, int port) {
		serverIp = ip;
		serverPort = port;
		Thread t = new Thread(this::connectRelay, "door-relay-" + mac);
		t.setDaemon(true);
		t.start();
		return this;
	}

	private void connectRelay() {
		closeRelay();
		try {
			Socket s = new Socket(serverIp, serverPort);
			relay = s;
			OutputStream out = s.getOutputStream();
			out.write(frame(2, statusFlag(), new byte[8], statusBody()));
			out.flush();
			InputStream in = s.getInputStream();
			byte[] buf = new byte[5120];
			int n;
			while ((n = in.read(buf)) > 0) {
				byte[] reply = answer(Arrays.copyOf(buf, n), "relay");
				if (reply != null) {
					out.write(reply);
					out.flush();
				}
				if (serverIp == null) {
					// reset over the relay (cmd 9): the link closes once the reply is out
					closeRelay();
					return;
				}
			}
		} catch (IOException e) {
			// the relay went away
		}
	}

	private void closeRelay() {
		if (relay != null) {
			try {
				relay.close();
			} catch (IOException e) {
				// closed already
			}
			relay = null;
		}
	}

	public boolean onRelay() {
		return relay != null && !relay.isClosed();
	}

	byte[] frame(int cmd, int flag, byte[] dest, byte[] body) {
		return frame(macBytes(mac), cmd, flag, dest, body);
	}

	/** A device frame (type 4) from source to dest, with its length and checksum. */
	static byte[] frame(byte[] source, int cmd, int flag, byte[] dest, byte[] body) {
		int len = 26 + body.length;
		ByteBuffer b = ByteBuffer.allocate(len).order(ByteOrder.LITTLE_ENDIAN);
		b.putShort((short) len).put((byte) 1).put((byte) 5).put((byte) TYPE_DEVICE).put((byte) cmd).put((byte) flag);
		b.put(source).put(dest).put((byte) 0xD5).put((byte) 0xAC).put(body);
		int sum = 0;
		for (int i = 0; i < len - 1; i++) {
			sum += b.get(i) & 0xff;
		}
		b.put((byte) sum);
		return b.array();
	}

	/** "ACCF236686F4" or "AC:CF:..." as 8 bytes, left-padded with zeros. */
	public static byte[] macBytes(String mac) {
		String hex = mac.replace(":", "");
		while (hex.length() < 16) {
			hex = "0" + hex;
		}
		byte[] b = new byte[8];
		for (int i = 0; i < 8; i++) {
			b[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return b;
	}

	static byte[] intBytes(int v) {
		return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(v).array();
	}
}
