package device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the 12-lead Bluetooth ECG recorder that the ECG library (com.symetia.ecg.axd.lib)
 * talks to: a classic Bluetooth serial-port device named like "cc1612…" with an address starting
 * "00:", which records a synthetic 500 Hz ECG of 8 leads (I, II, V1..V6; 320 units per mV). While
 * switched on it is in range of the phone's adapter; {@link EcgBluetooth} (Robolectric shadows)
 * lets discovery find it and hands the RFCOMM socket that the library opens to it, and the device
 * then speaks over that socket's streams the protocol the library writes and reads.
 *
 * <p>From the device: 2.0 frames {@code AA 58 seq 00 n (seq^00^n) | n rows of the 8 leads as
 * big-endian 12-bit two's complement | lead-off bits | power 0..4 | XOR of the bytes from 6 | CB},
 * n = 16 samples at 500 Hz (266 bytes) or 8 at 250 Hz (138 bytes), one frame each 32 ms; replies
 * {@code AA 55 cmd|80 len (cmd|80)^len data ~XOR(data) CB}.
 *
 * <p>Commands ({@code AA 55 cmd len cmd^len [data XOR(data)] CB}):
 * <ul>
 * <li>06 version: 86 with the model "1612" and the firmware version (major, minor). 300 ms after
 * answering it the device starts its live stream, unless another command came meanwhile; the 1.0
 * query {@code AA 55 AA 08 00 00 5D} gets no answer from this 2.0 device.</li>
 * <li>0C status: 8C {@code 00 00} running, {@code 00 01} in its boot loader.</li>
 * <li>07 start a 24-hour Holter recording (name 10 bytes GBK, birth year-1900 month day, sex,
 * the phone's clock year-1980 month day hour minute second): no answer.</li>
 * <li>09 Holter start time: 89 {@code 01} year-1980 month day hour minute second ({@code 00} when
 * no recording is held); 0A events: 8A n, n × 4-byte second of the recording at which the event
 * button was pressed; 0E length: 8E 4-byte seconds recorded.</li>
 * <li>08 Holter data from a 4-byte second: the recording from there, {@link #playbackSeconds} of
 * it at most, as frames at the recorder's Holter rate.</li>
 * <li>0B firmware upgrade (CRC-16 and length of the image, big-endian, 02 0C): 8B {@code 00}; a
 * running device restarts into its boot loader, the boot loader takes the image by XMODEM-CRC
 * ('C' each second until the first block; 01 n ~n 128 bytes CRC-16; ACK 06 or NAK 15; EOT 04) and,
 * when length and CRC match, installs it and answers ACK "SSSSSSSS".</li>
 * <li>0D command to the Bluetooth module: 8D {@code 00}; "AT+RANDOMADDR" restarts the module,
 * which drops the link.</li>
 * </ul>
 * {@code AA 58 00 00 00 CB} stops the live stream; {@code AA 58 seq 01 seq^01 CB} asks for the
 * frame with that sequence number again. Any other command stops the live stream too. A device that
 * holds a Holter recording, or sits in its boot loader, streams nothing live.
 */
public final class EcgDevice {
    public static final int RATE = 500;
    private static final long FRAME_NANOS = 32_000_000L;
    // the boot loader writes each firmware block to flash before it answers
    private static final long FLASH_WRITE_NANOS = 20_000_000L;
    private static final Charset GBK = Charset.forName("GBK");

    // (centre s, width s) of the P, Q, R, S and T waves within a beat, and their size in mV per lead
    private static final double[][] WAVES = {{0.10, 0.025}, {0.19, 0.010}, {0.21, 0.010}, {0.23, 0.010}, {0.45, 0.045}};
    private static final double[][] LEADS = {
            {0.10, -0.05, 0.70, -0.10, 0.20}, {0.15, -0.10, 1.20, -0.20, 0.30},
            {0.08, 0.00, 0.30, -1.00, -0.10}, {0.08, 0.00, 0.50, -1.20, 0.40},
            {0.08, -0.05, 0.90, -0.80, 0.50}, {0.10, -0.10, 1.40, -0.40, 0.50},
            {0.10, -0.10, 1.30, -0.20, 0.40}, {0.10, -0.05, 1.00, -0.10, 0.30}};

    static final List<EcgDevice> IN_RANGE = new CopyOnWriteArrayList<>();

    public final String name;
    public final String address;
    /** battery 0 (empty) .. 4 (full) */
    public volatile int power = 4;
    /** bit k set: lead k (I, II, V1..V6) has come off */
    public volatile int leadOff;
    public volatile int bpm = 72;
    /** the live stream and the Holter download run this many times faster than real time */
    public volatile int speed = 1;
    /** the longest stretch that one Holter data request sends */
    public volatile int playbackSeconds = 60;
    /** the sampling rate of Holter recordings: 500, or 250 for the 250 Hz recorder */
    public volatile int holterRate = RATE;
    /** refuses every connection, as when it is bound to another phone */
    public volatile boolean refusing;
    public volatile int versionMajor = 2;
    public volatile int versionMinor = 16;
    /** in its boot loader, as after an upgrade that did not finish */
    public volatile boolean bootLoader;
    private volatile byte[] firmware;
    private volatile Holter holter;
    private volatile Link link;
    private final Set<Integer> toGarble = ConcurrentHashMap.newKeySet();
    private final List<Integer> resendRequests = new CopyOnWriteArrayList<>();

    private EcgDevice(String name, String address) {
        this.name = name;
        this.address = address;
    }

    /** Switches a device on: it is in range and can be discovered until it is switched off. */
    public static EcgDevice switchOn(String name, String address) {
        EcgDevice device = new EcgDevice(name, address);
        IN_RANGE.add(device);
        return device;
    }

    /** Switches the device off; a link it had is down (and the phone told so) when this returns. */
    public void switchOff() {
        IN_RANGE.remove(this);
        Link current = link;
        if (current != null) {
            current.dropped = true;
            try {
                current.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public static void switchAllOff() {
        for (EcgDevice device : IN_RANGE) {
            device.switchOff();
        }
    }

    public boolean connected() {
        return link != null;
    }

    /** Sample n (at 500 Hz) of lead 0..7 (I, II, V1..V6) of the ECG the device records. */
    public short ecg(int lead, long n) {
        return ecgAt(lead, (double) n / RATE);
    }

    private short ecgAt(int lead, double seconds) {
        double t = seconds % (60.0 / bpm);
        double mv = 0;
        for (int w = 0; w < WAVES.length; w++) {
            mv += LEADS[lead][w] * Math.exp(-Math.pow((t - WAVES[w][0]) / WAVES[w][1], 2) / 2);
        }
        return (short) Math.round(mv * 320);
    }

    /** The next frame with this sequence number reaches the phone with a sample changed on the air (once). */
    public void garbleFrame(int sequence) {
        toGarble.add(sequence);
    }

    /** The sequence numbers the phone asked for again, in order. */
    public List<Integer> resendRequests() {
        return resendRequests;
    }

    /** The firmware image last installed by an upgrade, or null. */
    public byte[] firmware() {
        return firmware;
    }

    public Holter holter() {
        return holter;
    }

    /** Holds a Holter recording started at the given time (the device's clock) for the given patient. */
    public Holter recordHolterSince(LocalDateTime start, String patient) {
        holter = new Holter(patient, 1, LocalDate.of(1970, 1, 1), start);
        return holter;
    }

    public void pressEventButton() {
        Holter current = holter;
        if (current != null) {
            current.events.add(current.seconds());
        }
    }

    /** A 24-hour recording: who, since when, and the seconds at which the event button was pressed. */
    public static final class Holter {
        public final String name;
        /** 1 male, 0 female */
        public final int sex;
        public final LocalDate birthday;
        public final LocalDateTime start;
        public final List<Integer> events = new CopyOnWriteArrayList<>();

        Holter(String name, int sex, LocalDate birthday, LocalDateTime start) {
            this.name = name;
            this.sex = sex;
            this.birthday = birthday;
            this.start = start;
        }

        int seconds() {
            return (int) Math.min(24 * 3600, Math.max(0, Duration.between(start, LocalDateTime.now()).getSeconds()));
        }
    }

    /** The socket for a connection to the device at this address; its connect fails if none answers. */
    static BluetoothSocket socketTo(String address) throws IOException {
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            throw new IOException("Bluetooth is off");
        }
        BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
        ShadowBluetoothSocket shadow = Shadow.extract(socket);
        for (EcgDevice device : IN_RANGE) {
            if (device.address.equalsIgnoreCase(address) && !device.refusing && device.link == null) {
                device.link = device.new Link(socket, shadow);
                device.link.start();
                return socket;
            }
        }
        shadow.setConnectException(new IOException("read failed, socket might closed or timeout, read ret: -1"));
        socket.close();
        return socket;
    }

    /** The phone's BluetoothDevice for this device, named as the device announces itself. */
    BluetoothDevice remote() {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        ShadowBluetoothDevice shadow = Shadow.extract(device);
        shadow.setName(name);
        shadow.setType(BluetoothDevice.DEVICE_TYPE_CLASSIC);
        return device;
    }

    /** A frame of samples[8][n] with the given sequence number, lead-off bits and power. */
    static byte[] frame(int sequence, short[][] samples, int leadOffBits, int powerLevel) {
        int n = samples[0].length;
        byte[] f = new byte[10 + 16 * n];
        f[0] = (byte) 0xAA;
        f[1] = 0x58;
        f[2] = (byte) sequence;
        f[4] = (byte) n;
        f[5] = (byte) (f[2] ^ f[3] ^ f[4]);
        for (int i = 0; i < n; i++) {
            for (int k = 0; k < 8; k++) {
                f[6 + i * 16 + k * 2] = (byte) ((samples[k][i] >> 8) & 0x0F);
                f[7 + i * 16 + k * 2] = (byte) samples[k][i];
            }
        }
        f[6 + 16 * n] = (byte) leadOffBits;
        f[7 + 16 * n] = (byte) powerLevel;
        for (int i = 6; i < 8 + 16 * n; i++) {
            f[8 + 16 * n] ^= f[i];
        }
        f[9 + 16 * n] = (byte) 0xCB;
        return f;
    }

    static int crc16(byte[] data, int from, int length) {
        int crc = 0;
        for (int i = from; i < from + length; i++) {
            crc ^= (data[i] & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
            crc &= 0xFFFF;
        }
        return crc;
    }

    private static byte xor(byte[] data, int from, int to) {
        byte x = 0;
        for (int i = from; i < to; i++) {
            x ^= data[i];
        }
        return x;
    }

    /** One connection: answers the phone's commands and sends frames, from its own thread. */
    private final class Link extends Thread {
        private final BluetoothSocket socket;
        private final OutputStream toPhone;
        private final InputStream fromPhone;
        volatile boolean dropped;
        private long dropAt;
        private byte[] input = new byte[8192];
        private int inputLength;
        private final byte[][] sent = new byte[256][];
        // live stream: starts at streamAt (0: off)
        private long streamAt;
        private boolean streaming;
        private int sequence;
        private long sample;
        private long nextFrameAt;
        // Holter data being sent: sample positions in the recording (playFrom -1: none)
        private long playFrom = -1;
        private long playTo;
        // firmware image being received
        private boolean receiving;
        private int expectedBlock;
        private int imageCrc;
        private int imageLength;
        private ByteArrayOutputStream image;
        private long nextPromptAt;
        private byte[] blockAnswer;
        private long blockAnswerAt;

        Link(BluetoothSocket socket, ShadowBluetoothSocket shadow) {
            this.socket = socket;
            this.toPhone = shadow.getInputStreamFeeder();
            this.fromPhone = shadow.getOutputStreamSink();
        }

        @Override
        public void run() {
            boolean up = false;
            try {
                long waitUntil = System.nanoTime() + 10_000_000_000L;
                while (!socket.isConnected() && !dropped) {
                    if (System.nanoTime() > waitUntil) {
                        return;
                    }
                    Thread.sleep(5);
                }
                up = true;
                EcgBluetooth.broadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED)
                        .putExtra(BluetoothDevice.EXTRA_DEVICE, remote()));
                while (!dropped && socket.isConnected()) {
                    int available = fromPhone.available();
                    if (available > 0) {
                        if (inputLength + available > input.length) {
                            input = Arrays.copyOf(input, inputLength + available);
                        }
                        inputLength += fromPhone.read(input, inputLength, available);
                        int used = parse();
                        System.arraycopy(input, used, input, 0, inputLength - used);
                        inputLength -= used;
                    }
                    long now = System.nanoTime();
                    if (streamAt != 0 && now >= streamAt) {
                        streamAt = 0;
                        streaming = true;
                        nextFrameAt = now;
                    }
                    if ((streaming || playFrom >= 0) && now >= nextFrameAt) {
                        sendFrame();
                        nextFrameAt += FRAME_NANOS / speed;
                    }
                    if (receiving && image.size() == 0 && now >= nextPromptAt) {
                        send(new byte[]{'C'});
                        nextPromptAt = now + 1_000_000_000L;
                    }
                    if (blockAnswer != null && now >= blockAnswerAt) {
                        send(blockAnswer);
                        blockAnswer = null;
                    }
                    if (dropAt != 0 && now >= dropAt) {
                        dropped = true;
                    }
                    Thread.sleep(1);
                }
            } catch (IOException | InterruptedException e) {
                // the phone's end has gone: the link is down
            } finally {
                try {
                    toPhone.close();
                } catch (IOException ignored) {
                    // already closed
                }
                link = null;
                if (up) {
                    EcgBluetooth.broadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED)
                            .putExtra(BluetoothDevice.EXTRA_DEVICE, remote()));
                }
            }
        }

        private void send(byte[] bytes) throws IOException {
            toPhone.write(bytes);
            toPhone.flush();
        }

        private void reply(int command, byte... data) throws IOException {
            byte[] r = new byte[7 + data.length];
            r[0] = (byte) 0xAA;
            r[1] = 0x55;
            r[2] = (byte) (command | 0x80);
            r[3] = (byte) data.length;
            r[4] = (byte) (r[2] ^ r[3]);
            System.arraycopy(data, 0, r, 5, data.length);
            r[5 + data.length] = (byte) ~xor(data, 0, data.length);
            r[6 + data.length] = (byte) 0xCB;
            send(r);
        }

        private void sendFrame() throws IOException {
            byte[] f;
            if (streaming) {
                short[][] rows = new short[8][16];
                for (int k = 0; k < 8; k++) {
                    for (int i = 0; i < 16; i++) {
                        rows[k][i] = ecg(k, sample + i);
                    }
                }
                sample += 16;
                f = frame(sequence, rows, leadOff, power);
            } else {
                int n = holterRate == RATE ? 16 : 8;
                short[][] rows = new short[8][n];
                for (int k = 0; k < 8; k++) {
                    for (int i = 0; i < n; i++) {
                        rows[k][i] = ecgAt(k, (double) (playFrom + i) / holterRate);
                    }
                }
                playFrom += n;
                if (playFrom >= playTo) {
                    playFrom = -1;
                }
                f = frame(sequence, rows, 0, power);
            }
            sent[sequence] = f;
            if (toGarble.remove(sequence)) {
                byte[] garbled = f.clone();
                garbled[7] ^= 0x10;
                send(garbled);
            } else {
                send(f);
            }
            sequence = (sequence + 1) % 256;
        }

        /** Acts on the whole commands in input[0..inputLength); returns the bytes used. */
        private int parse() throws IOException {
            int i = 0;
            while (i < inputLength) {
                int b = input[i] & 0xFF;
                int left = inputLength - i;
                if (receiving && (b == 0x01 || b == 0x04)) {
                    if (b == 0x04) {
                        endOfImage();
                        i++;
                    } else if (left < 133) {
                        return i;
                    } else {
                        block(i);
                        i += 133;
                    }
                    continue;
                }
                if (b != 0xAA) {
                    i++;
                    continue;
                }
                if (left < 4) {
                    return i;
                }
                int kind = input[i + 1] & 0xFF;
                int command = input[i + 2] & 0xFF;
                int length = input[i + 3] & 0xFF;
                if (kind == 0x58) {
                    if (left < 6) {
                        return i;
                    }
                    if (input[i + 5] == (byte) 0xCB && input[i + 4] == (byte) (input[i + 2] ^ input[i + 3])) {
                        frameCommand(command, length);
                        i += 6;
                    } else {
                        i++;
                    }
                    continue;
                }
                if (kind != 0x55) {
                    i++;
                    continue;
                }
                if (command == 0xAA) {
                    // the 1.0 version query: not for a 2.0 device
                    if (left < 7) {
                        return i;
                    }
                    i += 7;
                    continue;
                }
                int size = length == 0 ? 6 : 7 + length;
                if (left < size) {
                    return i;
                }
                boolean valid = input[i + 4] == (byte) (command ^ length) && input[i + size - 1] == (byte) 0xCB
                        && (length == 0 || xor(input, i + 5, i + 5 + length) == input[i + 5 + length]);
                if (valid) {
                    command(command, Arrays.copyOfRange(input, i + 5, i + 5 + length));
                    i += size;
                } else {
                    i++;
                }
            }
            return i;
        }

        private void frameCommand(int sequenceNumber, int flag) throws IOException {
            if (flag == 0x01) {
                resendRequests.add(sequenceNumber);
                if (sent[sequenceNumber] != null) {
                    send(sent[sequenceNumber]);
                }
            } else {
                stopStream();
            }
        }

        private void stopStream() {
            streaming = false;
            streamAt = 0;
        }

        private void command(int command, byte[] data) throws IOException {
            stopStream();
            Holter current = holter;
            switch (command) {
                case 0x06:
                    reply(command, (byte) '1', (byte) '6', (byte) '1', (byte) '2', (byte) versionMajor, (byte) versionMinor);
                    if (!bootLoader && current == null) {
                        streamAt = System.nanoTime() + 300_000_000L;
                    }
                    break;
                case 0x0C:
                    reply(command, (byte) 0, (byte) (bootLoader ? 1 : 0));
                    break;
                case 0x07:
                    int end = 0;
                    while (end < 10 && data[end] != 0) {
                        end++;
                    }
                    holter = new Holter(new String(data, 0, end, GBK), data[13],
                            LocalDate.of(1900 + (data[10] & 0xFF), data[11], data[12]),
                            LocalDateTime.of(1980 + data[14], data[15], data[16], data[17], data[18], data[19]));
                    break;
                case 0x09:
                    if (current == null) {
                        reply(command, (byte) 0);
                    } else {
                        LocalDateTime s = current.start;
                        reply(command, (byte) 1, (byte) (s.getYear() - 1980), (byte) s.getMonthValue(),
                                (byte) s.getDayOfMonth(), (byte) s.getHour(), (byte) s.getMinute(), (byte) s.getSecond());
                    }
                    break;
                case 0x0A:
                    List<Integer> events = current == null ? List.of() : current.events;
                    ByteBuffer list = ByteBuffer.allocate(1 + 4 * events.size()).put((byte) events.size());
                    for (int second : events) {
                        list.putInt(second);
                    }
                    reply(command, list.array());
                    break;
                case 0x0E:
                    reply(command, ByteBuffer.allocate(4).putInt(current == null ? 0 : current.seconds()).array());
                    break;
                case 0x08:
                    if (current != null) {
                        int from = ByteBuffer.wrap(data).getInt();
                        int to = Math.min(current.seconds(), from + playbackSeconds);
                        playFrom = (long) from * holterRate;
                        playTo = (long) to * holterRate;
                        if (playFrom >= playTo) {
                            playFrom = -1;
                        }
                        sequence = 0;
                        Arrays.fill(sent, null);
                        nextFrameAt = System.nanoTime();
                    }
                    break;
                case 0x0B:
                    reply(command, (byte) 0);
                    if (!bootLoader) {
                        bootLoader = true;
                    } else {
                        ByteBuffer b = ByteBuffer.wrap(data);
                        imageCrc = b.getShort() & 0xFFFF;
                        imageLength = b.getInt();
                        receiving = true;
                        expectedBlock = 1;
                        image = new ByteArrayOutputStream();
                        nextPromptAt = System.nanoTime() + 500_000_000L;
                    }
                    break;
                case 0x0D:
                    reply(command, (byte) 0);
                    if (new String(data, GBK).startsWith("AT+RANDOMADDR")) {
                        dropAt = System.nanoTime() + 200_000_000L;
                    }
                    break;
                default:
                    break;
            }
        }

        private void block(int at) {
            int number = input[at + 1] & 0xFF;
            boolean whole = (input[at + 2] & 0xFF) == (~number & 0xFF)
                    && crc16(input, at + 3, 128) == (((input[at + 131] & 0xFF) << 8) | (input[at + 132] & 0xFF));
            if (whole && number == (expectedBlock & 0xFF)) {
                image.write(input, at + 3, 128);
                expectedBlock++;
            }
            // a block again after its ACK was lost is acknowledged again
            blockAnswer = new byte[]{whole && number == ((expectedBlock - 1) & 0xFF) ? (byte) 0x06 : (byte) 0x15};
            blockAnswerAt = System.nanoTime() + FLASH_WRITE_NANOS;
        }

        private void endOfImage() throws IOException {
            receiving = false;
            byte[] received = image.toByteArray();
            if (received.length >= imageLength && crc16(received, 0, imageLength) == imageCrc) {
                firmware = Arrays.copyOf(received, imageLength);
                bootLoader = false;
                send(new byte[]{0x06, 'S', 'S', 'S', 'S', 'S', 'S', 'S', 'S'});
            } else {
                send(new byte[]{0x15});
            }
        }
    }
}
