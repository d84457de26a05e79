/*
 * Holds the whole state of one ARQ link. Send cuts a message into snd_queue; flush moves segments
 * into snd_buf as far as the window allows and writes them through output. Input turns the peer's
 * bytes into acknowledgements that clear snd_buf and data that go into rcv_buf, and moveRecv
 * carries in-order segments on to rcv_queue for PeekSize and Recv. Nothing goes out until Update
 * has been called once, because flush returns early while updated is false; after that Update must
 * keep being called with the clock so timers and retransmits run. Sequence numbers and times are
 * compared by subtraction, so they keep working across int wraparound.
 */
package cn.cyronex.iat3.course.thread;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

/**
 * KCP 可靠传输(ARQ): 消息切成带序号的段发给对端, 对端回 ACK, 未确认的段超时或快速重传, 按窗口控制发送.
 * 段头 25 字节(小端): conv(4) cmd(1) frg(2) wnd(2) ts(4) sn(4) una(4) len(4), 后接 len 字节数据.
 * frg 用 2 字节, 因为 P2PSendThread 按整个发送窗口(约 500 段)切附件. 两端须使用同一实现.
 * 子类实现 output 把打包好的数据发给对端; 公共方法均同步, 收发线程可同时调用.
 */
public abstract class KCP {
    /**
     * Command byte of a segment; Input rejects any value outside 81..84.
     */
    public static final int CMD_PUSH = 81, CMD_ACK = 82, CMD_WASK = 83, CMD_WINS = 84;
    /**
     * Bits of probe: ASK_SEND makes flush send a window query and ASK_TELL a window announcement;
     * flush clears both once sent.
     */
    private static final int ASK_SEND = 1, ASK_TELL = 2, OVERHEAD = 25;
    private static final int RTO_NDL = 30, RTO_MIN = 100, RTO_DEF = 200, RTO_MAX = 60000;
    private static final int PROBE_INIT = 7000, PROBE_LIMIT = 120000, THRESH_MIN = 2;

    private static class Segment {
        /**
         * resendts is the time flush resends at, fastack counts later ACKs that skipped this
         * segment, and xmit counts transmissions, with 0 meaning never sent.
         */
        int frg, sn, ts, resendts, rto, fastack, xmit;
        byte[] data;

        Segment(int size) {
            data = new byte[size];
        }
    }

    /**
     * mss is what remains of an mtu-sized packet after one header; for example 1400 - 25 = 1375
     * data bytes per segment.
     */
    int conv, mtu = 1400, mss = mtu - OVERHEAD;
    int snd_wnd = 32, rcv_wnd = 128, rmt_wnd = 128, cwnd = 1, ssthresh = THRESH_MIN, incr;
    /**
     * snd_una is the first unacknowledged sn, snd_nxt the next sn to assign, and rcv_nxt the next
     * sn expected in order.
     */
    int snd_una, snd_nxt, rcv_nxt, probe, ts_probe, probe_wait;
    int rx_srtt, rx_rttval, rx_rto = RTO_DEF, rx_minrto = RTO_MIN;
    int current, interval = 100, ts_flush, nodelay, fastresend;
    boolean nocwnd, updated;
    private final LinkedList<Segment> snd_queue = new LinkedList<>(), snd_buf = new LinkedList<>();
    private final LinkedList<Segment> rcv_queue = new LinkedList<>(), rcv_buf = new LinkedList<>();
    private final ArrayList<int[]> acklist = new ArrayList<>();
    /**
     * Room for three maximum packets; put sends it through output before the next segment would
     * pass mtu.
     */
    private byte[] buffer = new byte[(mtu + OVERHEAD) * 3];

    public KCP(long conv) {
        this.conv = (int) conv;
    }

    /**
     * 发送 buf 的前 size 字节(一个或多个段, 不超过 mtu)给对端.
     */
    protected abstract void output(byte[] buf, int size);

    /**
     * 下一条完整消息的长度, 没有时 -1.
     */
    public synchronized int PeekSize() {
        if (rcv_queue.isEmpty()) return -1;
        Segment seg = rcv_queue.getFirst();
        // frg counts the segments still to follow, so the first segment's frg says how many must
        // be queued; frg 2, for example, needs at least 3 segments in rcv_queue.
        if (seg.frg == 0) return seg.data.length;
        if (rcv_queue.size() < seg.frg + 1) return -1;
        int len = 0;
        for (Segment s : rcv_queue) {
            len += s.data.length;
            if (s.frg == 0) break;
        }
        return len;
    }

    /**
     * 取出一条完整消息到 buf, 返回长度; 没有消息 -1, buf 太小 -2.
     */
    public synchronized int Recv(byte[] buf) {
        int size = PeekSize();
        if (size < 0) return -1;
        if (size > buf.length) return -2;
        // Checked before removing anything: a full queue means the peer was told a zero window and
        // must hear when space returns.
        boolean recover = rcv_queue.size() >= rcv_wnd;
        int n = 0;
        while (!rcv_queue.isEmpty()) {
            Segment seg = rcv_queue.removeFirst();
            System.arraycopy(seg.data, 0, buf, n, seg.data.length);
            n += seg.data.length;
            if (seg.frg == 0) break;
        }
        // The room freed in rcv_queue lets segments waiting in rcv_buf move in.
        moveRecv();
        // 接收窗口重新有空位时告诉对端
        if (recover && rcv_queue.size() < rcv_wnd) probe |= ASK_TELL;
        return n;
    }

    /**
     * 把消息切成不超过 mss 的段放入发送队列, 由 flush 发出.
     */
    public synchronized int Send(byte[] buf) {
        if (buf == null || buf.length == 0) return -1;
        // Rounds up; 3000 bytes with mss 1375, for example, give 3 segments of 1375, 1375 and 250
        // bytes.
        int count = (buf.length + mss - 1) / mss;
        if (count > 0xFFFF || count > rcv_wnd) return -2;
        for (int i = 0, off = 0; i < count; i++) {
            int size = Math.min(mss, buf.length - off);
            Segment seg = new Segment(size);
            System.arraycopy(buf, off, seg.data, 0, size);
            // Counts down to 0, so the last segment of a message carries frg 0, which PeekSize and
            // Recv treat as the end.
            seg.frg = count - i - 1;
            snd_queue.add(seg);
            off += size;
        }
        return 0;
    }

    /**
     * 处理对端发来的数据(可含多个段). 返回 0, 数据不合法时为负数.
     */
    public synchronized int Input(byte[] data) {
        if (data == null || data.length < OVERHEAD) return -1;
        int prevUna = snd_una, maxack = 0, off = 0;
        boolean ackFlag = false;
        // One datagram may hold several segments; headers are read until fewer than 25 bytes
        // remain.
        while (data.length - off >= OVERHEAD) {
            int cv = getInt(data, off), cmd = data[off + 4] & 0xff, frg = getShort(data, off + 5);
            int wnd = getShort(data, off + 7), ts = getInt(data, off + 9), sn = getInt(data, off + 13);
            int una = getInt(data, off + 17), len = getInt(data, off + 21);
            off += OVERHEAD;
            // A foreign conv or a short payload stops at this segment, but segments handled before
            // it keep their effect.
            if (cv != conv) return -1;
            if (len < 0 || data.length - off < len) return -2;
            if (cmd < CMD_PUSH || cmd > CMD_WINS) return -3;
            // Every segment carries the sender's free receive space, so any command refreshes
            // rmt_wnd.
            rmt_wnd = wnd;
            // una 之前的段对端都已收到
            while (!snd_buf.isEmpty() && snd_buf.getFirst().sn - una < 0) snd_buf.removeFirst();
            // After removal, snd_una follows the head of snd_buf, or snd_nxt once it is empty.
            shrinkBuf();
            if (cmd == CMD_ACK) {
                // ts echoes the time the acknowledged segment was sent, so current - ts is one
                // round-trip sample.
                if (current - ts >= 0) updateRto(current - ts);
                for (Iterator<Segment> it = snd_buf.iterator(); it.hasNext(); ) {
                    Segment s = it.next();
                    if (s.sn == sn) {
                        it.remove();
                        break;
                    }
                    // snd_buf is sorted by sn, so the search stops once it passes sn.
                    if (s.sn - sn > 0) break;
                }
                shrinkBuf();
                // Keeps the highest sn acknowledged in this datagram for the fast-resend count
                // below.
                if (!ackFlag || sn - maxack > 0) {
                    ackFlag = true;
                    maxack = sn;
                }
            } else if (cmd == CMD_PUSH) {
                // Only segments inside the window from rcv_nxt are accepted; one already delivered
                // (below rcv_nxt) is still acknowledged again, so a peer whose ACK was lost stops
                // resending it.
                if (sn - (rcv_nxt + rcv_wnd) < 0) {
                    acklist.add(new int[]{sn, ts});
                    if (sn - rcv_nxt >= 0) {
                        Segment seg = new Segment(len);
                        System.arraycopy(data, off, seg.data, 0, len);
                        seg.frg = frg;
                        seg.sn = sn;
                        insertRecv(seg);
                        moveRecv();
                    }
                }
            } else if (cmd == CMD_WASK) {
                // Answered by the next flush with CMD_WINS.
                probe |= ASK_TELL;
            }
            off += len;
        }
        // 被后面的 ACK 越过的段计数, 达到 fastresend 时快速重传
        if (ackFlag) {
            for (Segment s : snd_buf) {
                if (maxack - s.sn < 0) break;
                // With snd_buf holding sn 5, 6 and 7 and maxack 7, for example, segments 5 and 6
                // each gain one fastack.
                if (s.sn != maxack) s.fastack++;
            }
        }
        // 有新确认时增大拥塞窗口: 慢启动到 ssthresh, 之后线性增长
        if (snd_una - prevUna > 0 && cwnd < rmt_wnd) {
            if (cwnd < ssthresh) {
                cwnd++;
                incr += mss;
            } else {
                if (incr < mss) incr = mss;
                // Congestion avoidance adds about mss*mss/incr bytes per ACK: with mss 1375 and
                // incr 4125, 458 + 85 = 543 is added, and cwnd steps up once incr reaches (cwnd +
                // 1) * mss.
                incr += mss * mss / incr + mss / 16;
                if ((cwnd + 1) * mss <= incr) cwnd++;
            }
            if (cwnd > rmt_wnd) {
                cwnd = rmt_wnd;
                incr = rmt_wnd * mss;
            }
        }
        return 0;
    }

    /**
     * 发出待发的 ACK, 窗口探测, 新段和需要重传的段.
     */
    public synchronized void flush() {
        // Nothing is sent before the first Update has set updated and current.
        if (!updated) return;
        // Advertised window: the free slots in rcv_queue, never negative.
        int wnd = rcv_queue.size() < rcv_wnd ? rcv_wnd - rcv_queue.size() : 0;
        int off = 0;
        // Each ACK echoes the peer's sn (a[0]) and send time (a[1]) from acklist.
        for (int[] a : acklist) off = put(off, CMD_ACK, 0, wnd, a[1], a[0], null);
        acklist.clear();
        // 对端窗口为 0 时逐渐拉长间隔询问窗口
        if (rmt_wnd == 0) {
            if (probe_wait == 0) {
                probe_wait = PROBE_INIT;
                ts_probe = current + probe_wait;
            } else if (current - ts_probe >= 0) {
                // The wait grows by half each time and stays between 7 s and 120 s; for example
                // 7000, 10500, 15750 ms.
                probe_wait = Math.min(PROBE_LIMIT, Math.max(PROBE_INIT, probe_wait + probe_wait / 2));
                ts_probe = current + probe_wait;
                probe |= ASK_SEND;
            }
        } else {
            ts_probe = 0;
            probe_wait = 0;
        }
        if ((probe & ASK_SEND) != 0) off = put(off, CMD_WASK, 0, wnd, current, 0, null);
        if ((probe & ASK_TELL) != 0) off = put(off, CMD_WINS, 0, wnd, current, 0, null);
        probe = 0;
        int win = Math.min(snd_wnd, rmt_wnd);
        if (!nocwnd) win = Math.min(cwnd, win);
        // Assigns sn only while fewer than win segments are unacknowledged; snd_una 10 with win 4,
        // for example, allows sn up to 13.
        while (snd_nxt - (snd_una + win) < 0 && !snd_queue.isEmpty()) {
            Segment seg = snd_queue.removeFirst();
            seg.sn = snd_nxt++;
            snd_buf.add(seg);
        }
        // fastresend 0 turns fast resend off, because fastack never reaches MAX_VALUE.
        int resent = fastresend > 0 ? fastresend : Integer.MAX_VALUE;
        // Normal mode adds rx_rto/8 of margin to the first timeout; nodelay leaves it out.
        int rtomin = nodelay == 0 ? rx_rto >> 3 : 0;
        boolean lost = false, change = false;
        for (Segment seg : snd_buf) {
            boolean send = false;
            if (seg.xmit == 0) {
                send = true;
                seg.rto = rx_rto;
                seg.resendts = current + seg.rto + rtomin;
            } else if (current - seg.resendts >= 0) {
                // 超时重传, rto 退避
                send = true;
                lost = true;
                // Normal mode adds max(rto, rx_rto) and nodelay adds rx_rto/2; with rto and rx_rto
                // both 200, for example, rto becomes 400 or 300.
                seg.rto += nodelay == 0 ? Math.max(seg.rto, rx_rto) : rx_rto / 2;
                seg.resendts = current + seg.rto;
            } else if (seg.fastack >= resent) {
                send = true;
                change = true;
                seg.fastack = 0;
                seg.resendts = current + seg.rto;
            }
            if (send) {
                seg.xmit++;
                seg.ts = current;
                off = put(off, CMD_PUSH, seg.frg, wnd, seg.ts, seg.sn, seg.data);
            }
        }
        // Sends what put has left in buffer; put may already have sent earlier full packets.
        if (off > 0) output(buffer, off);
        if (change) {
            // After a fast resend, ssthresh becomes half the segments in flight; 20 in flight, for
            // example, give ssthresh 10 and cwnd 10 + resent.
            ssthresh = Math.max(THRESH_MIN, (snd_nxt - snd_una) / 2);
            cwnd = ssthresh + resent;
            incr = cwnd * mss;
        }
        if (lost) {
            // A timeout restarts slow start from a cwnd of 1.
            ssthresh = Math.max(THRESH_MIN, win / 2);
            cwnd = 1;
            incr = mss;
        }
        if (cwnd < 1) {
            cwnd = 1;
            incr = mss;
        }
    }

    /**
     * 以当前时间(毫秒)驱动, 每 interval 毫秒 flush 一次.
     */
    public synchronized void Update(long now) {
        // The millisecond time is cut to int; comparing by difference still works after
        // wraparound.
        current = (int) now;
        if (!updated) {
            updated = true;
            ts_flush = current;
        }
        int slap = current - ts_flush;
        // A clock jump of 10 s or more either way resets the schedule, so this call flushes at
        // once.
        if (slap >= 10000 || slap < -10000) {
            ts_flush = current;
            slap = 0;
        }
        if (slap >= 0) {
            ts_flush += interval;
            // When the schedule is a whole interval behind, it restarts from now instead of
            // catching up.
            if (current - ts_flush >= 0) ts_flush = current + interval;
            flush();
        }
    }

    public synchronized int SetMtu(int mtu) {
        if (mtu < 50) return -1;
        this.mtu = mtu;
        this.mss = mtu - OVERHEAD;
        // The packing buffer follows the new mtu.
        this.buffer = new byte[(mtu + OVERHEAD) * 3];
        return 0;
    }

    /**
     * nodelay: 1 为快速模式(最小 rto 30ms); interval: flush 间隔; resend: 快速重传次数(0 关闭); nc: 1 关闭拥塞控制.
     */
    public synchronized int NoDelay(int nodelay, int interval, int resend, int nc) {
        if (nodelay >= 0) {
            this.nodelay = nodelay;
            // Lower bound that updateRto applies to rx_rto.
            rx_minrto = nodelay != 0 ? RTO_NDL : RTO_MIN;
        }
        // Clamped to 10..5000 ms; 1, for example, becomes 10.
        if (interval >= 0) this.interval = Math.min(5000, Math.max(10, interval));
        if (resend >= 0) fastresend = resend;
        if (nc >= 0) nocwnd = nc == 1;
        return 0;
    }

    public synchronized int WndSize(int sndwnd, int rcvwnd) {
        if (sndwnd > 0) snd_wnd = sndwnd;
        if (rcvwnd > 0) rcv_wnd = rcvwnd;
        return 0;
    }

    /**
     * 还未被确认的段数(含未发出的).
     */
    public synchronized int WaitSnd() {
        return snd_buf.size() + snd_queue.size();
    }

    private void updateRto(int rtt) {
        if (rx_srtt == 0) {
            rx_srtt = rtt;
            rx_rttval = rtt / 2;
        } else {
            rx_rttval = (3 * rx_rttval + Math.abs(rtt - rx_srtt)) / 4;
            rx_srtt = Math.max(1, (7 * rx_srtt + rtt) / 8);
        }
        // With srtt 80, rttval 20 and interval 100, for example, rto is 80 + max(100, 80) = 180,
        // which already lies between the minimum rto and 60000.
        rx_rto = Math.min(RTO_MAX, Math.max(rx_minrto, rx_srtt + Math.max(interval, 4 * rx_rttval)));
    }

    private void shrinkBuf() {
        snd_una = snd_buf.isEmpty() ? snd_nxt : snd_buf.getFirst().sn;
    }

    // 按 sn 插入乱序缓冲, 重复的丢弃
    private void insertRecv(Segment seg) {
        // Searches backward from the tail, since a new segment usually has the highest sn.
        ListIterator<Segment> it = rcv_buf.listIterator(rcv_buf.size());
        while (it.hasPrevious()) {
            Segment s = it.previous();
            if (s.sn == seg.sn) return;
            if (seg.sn - s.sn > 0) {
                // Steps forward again so the add lands after s.
                it.next();
                break;
            }
        }
        it.add(seg);
    }

    // 连续的段移入接收队列
    private void moveRecv() {
        // Stops at a gap in sn or when rcv_queue is full; the rest wait in rcv_buf.
        while (!rcv_buf.isEmpty() && rcv_buf.getFirst().sn == rcv_nxt && rcv_queue.size() < rcv_wnd) {
            rcv_queue.add(rcv_buf.removeFirst());
            rcv_nxt++;
        }
    }

    // 写一个段到 buffer, 放不下时先输出已有内容
    private int put(int off, int cmd, int frg, int wnd, int ts, int sn, byte[] data) {
        int len = data == null ? 0 : data.length;
        // Sends what is packed when the next segment would pass mtu, so each output call holds at
        // most mtu bytes.
        if (off + OVERHEAD + len > mtu) {
            output(buffer, off);
            off = 0;
        }
        putInt(off, conv);
        buffer[off + 4] = (byte) cmd;
        buffer[off + 5] = (byte) frg;
        buffer[off + 6] = (byte) (frg >>> 8);
        buffer[off + 7] = (byte) wnd;
        buffer[off + 8] = (byte) (wnd >>> 8);
        putInt(off + 9, ts);
        putInt(off + 13, sn);
        // una is always rcv_nxt, so every segment, not only an ACK, acknowledges all in-order
        // data.
        putInt(off + 17, rcv_nxt);
        putInt(off + 21, len);
        if (len > 0) System.arraycopy(data, 0, buffer, off + OVERHEAD, len);
        return off + OVERHEAD + len;
    }

    private void putInt(int o, int v) {
        // Little-endian: the low byte goes first, matching getInt on the receiving side.
        for (int i = 0; i < 4; i++) buffer[o + i] = (byte) (v >>> (8 * i));
    }

    private static int getInt(byte[] b, int o) {
        return (b[o] & 0xff) | (b[o + 1] & 0xff) << 8 | (b[o + 2] & 0xff) << 16 | (b[o + 3] & 0xff) << 24;
    }

    private static int getShort(byte[] b, int o) {
        return (b[o] & 0xff) | (b[o + 1] & 0xff) << 8;
    }
}
