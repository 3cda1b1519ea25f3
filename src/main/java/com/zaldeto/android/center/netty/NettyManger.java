/*
 * Keeps one TCP connection to the dispatch server and turns its events into NettyClientListener
 * calls. openConnect builds a fresh Bootstrap on a single-thread event loop group that is created
 * once and reused, stores the pending channel at once, and lets ClientHandler report activity,
 * closure and each received line. reConnect and disConnect swap the channel field out under the
 * instance lock, so sendMessage always works on a snapshot and never writes to a channel being
 * replaced. The listener should be set before openConnect, or the first status change is lost.
 */
package com.zaldeto.android.center.netty;

import com.littlegreens.netty.client.listener.NettyClientListener;
import com.zaldeto.android.center.util.CommonUtils;
import com.zaldeto.android.center.util.LogUtils;

import java.nio.charset.StandardCharsets;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.LineBasedFrameDecoder;
import io.netty.handler.codec.string.StringDecoder;
import io.netty.handler.codec.string.StringEncoder;
import io.netty.util.concurrent.DefaultThreadFactory;

/**
 * 调度中心 TCP 长连接（单例）。地址取清单 meta-data 的 DISPATCH_HOST、DISPATCH_PORT。
 * <p>
 * 帧格式：每条消息是一行 UTF-8 JSON，以 "\n" 结尾（双向相同）：
 * LineBasedFrameDecoder 按换行拆帧，StringDecoder/StringEncoder 用 UTF-8。
 * sendMessage 自动补上 "\n"。
 * <p>
 * 连接成功时回调状态 1，断开或连接失败时回调 0；服务端每一行交给 onMessageResponseClient。
 * 回调在 netty 的 IO 线程上。
 */
public class NettyManger {
    private static final String TAG = "NettyManger";
    public static final int STATUS_CONNECT_SUCCESS = 1;
    public static final int STATUS_CONNECT_CLOSED = 0;
    /** 单行最大长度 */
    private static final int MAX_LINE_LENGTH = 1024 * 1024;
    /**
     * 10 * 1000 = 10000 ms; when a connect attempt runs this long, its future fails and the
     * listener in openConnect reports STATUS_CONNECT_CLOSED.
     */
    private static final int CONNECT_TIMEOUT_MILLIS = 10 * 1000;
    /** 本客户端编号，回调时带回 */
    private static final int INDEX = 0;

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static NettyManger instance;

    private NettyClientListener listener;
    /**
     * Made on the first openConnect and reused by every later connection, so reconnecting does not
     * start new threads.
     */
    private EventLoopGroup group;
    /**
     * Current connection or null; replaced only while holding the instance lock.
     */
    private Channel channel;

    /**
     * Double-checked creation: the outer test skips the lock once the instance exists, and the
     * inner test stops two threads that both saw null from each creating one.
     */
    public static NettyManger getInstance() {
        if (instance == null) {
            synchronized (NettyManger.class) {
                if (instance == null) {
                    instance = new NettyManger();
                }
            }
        }
        return instance;
    }

    private NettyManger() {
    }

    /**
     * Callbacks arrive on the netty IO thread, so the listener must hand UI work to the main
     * thread itself.
     */
    public void setListener(NettyClientListener listener) {
        this.listener = listener;
    }

    /**
     * 打开连接；已连接或正在连接时不重复连接
     */
    public synchronized void openConnect() {
        // A connect still in progress has an open but not yet active channel, so testing isOpen
        // too stops a second call from starting a parallel connection.
        if (channel != null && (channel.isActive() || channel.isOpen())) {
            return;
        }
        final String host = String.valueOf(CommonUtils.getMetaData("DISPATCH_HOST"));
        final int port;
        try {
            // Numeric meta-data comes back as an Integer, so it goes through String.valueOf first;
            // a missing entry becomes "null", fails the parse, and is reported as status 0 without
            // trying to connect.
            port = Integer.parseInt(String.valueOf(CommonUtils.getMetaData("DISPATCH_PORT")));
        } catch (NumberFormatException e) {
            LogUtils.e(TAG, "DISPATCH_PORT 配置有误");
            notifyStatus(STATUS_CONNECT_CLOSED);
            return;
        }
        if (group == null) {
            // 守护线程，不阻止进程退出
            group = new NioEventLoopGroup(1, new DefaultThreadFactory("dispatch-client", true));
        }
        // TCP_NODELAY sends each short line at once instead of holding it back to merge with later
        // writes.
        Bootstrap bootstrap = new Bootstrap()
                .group(group)
                .channel(NioSocketChannel.class)
                .option(ChannelOption.TCP_NODELAY, true)
                .option(ChannelOption.SO_KEEPALIVE, true)
                .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, CONNECT_TIMEOUT_MILLIS)
                .handler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        // Inbound data is split into lines before it is decoded to text, so
                        // ClientHandler receives one String per line; a line longer than
                        // MAX_LINE_LENGTH (1048576) raises an exception that exceptionCaught
                        // answers by closing the channel.
                        ch.pipeline().addLast(new LineBasedFrameDecoder(MAX_LINE_LENGTH));
                        ch.pipeline().addLast(new StringDecoder(StandardCharsets.UTF_8));
                        ch.pipeline().addLast(new StringEncoder(StandardCharsets.UTF_8));
                        // A new handler per channel, since the handler belongs to one connection.
                        ch.pipeline().addLast(new ClientHandler());
                    }
                });
        LogUtils.i(TAG, "connect " + host + ":" + port);
        // Returns at once; the outcome arrives later on the IO thread.
        ChannelFuture future = bootstrap.connect(host, port);
        // Stored before the connect finishes so a second openConnect sees an open channel and
        // returns, and disConnect can cancel a pending attempt by closing it.
        channel = future.channel();
        future.addListener(new ChannelFutureListener() {
            @Override
            public void operationComplete(ChannelFuture f) {
                // Only failure is handled here; success is reported once by channelActive, so the
                // listener does not get status 1 twice.
                if (!f.isSuccess()) {
                    LogUtils.e(TAG, "连接失败: " + f.cause());
                    notifyStatus(STATUS_CONNECT_CLOSED);
                }
            }
        });
    }

    /**
     * 断开后重新连接
     */
    public void reConnect() {
        // The old channel is taken out under the lock and closed outside it, and the wait lets its
        // channelInactive (status 0) finish before the new attempt starts; with the field cleared,
        // openConnect's guard lets the new connect through.
        Channel old;
        synchronized (this) {
            old = channel;
            channel = null;
        }
        if (old != null) {
            // Blocks the caller until the close completes; netty's await throws
            // BlockingOperationException when called on an IO thread, so this method must not be
            // called from inside a listener callback.
            old.close().awaitUninterruptibly();
        }
        openConnect();
    }

    /**
     * 断开连接
     */
    public void disConnect() {
        // Does not wait for the close; status 0 arrives later through channelInactive.
        Channel old;
        synchronized (this) {
            old = channel;
            channel = null;
        }
        if (old != null) {
            old.close();
        }
    }

    /**
     * 发送一行消息（自动补 "\n"）；未连接时丢弃
     */
    public void sendMessage(String msg) {
        Channel ch;
        synchronized (this) {
            ch = channel;
        }
        // A channel that is still connecting is not active yet, so messages sent before
        // channelActive are dropped and logged.
        if (ch == null || !ch.isActive()) {
            LogUtils.e(TAG, "未连接，消息未发送: " + msg);
            return;
        }
        // The added "\n" ends the frame; a msg that already contains a newline is sent as several
        // lines.
        ch.writeAndFlush(msg + "\n");
    }

    /**
     * The listener is read once into a local so a concurrent setListener(null) between the check
     * and the call cannot cause a NullPointerException.
     */
    private void notifyStatus(int status) {
        NettyClientListener l = listener;
        if (l != null) {
            l.onClientStatusConnectChanged(status, INDEX);
        }
    }

    /**
     * Last handler in the pipeline; it sees decoded Strings and passes each event on to the
     * listener.
     */
    private class ClientHandler extends SimpleChannelInboundHandler<String> {

        @Override
        public void channelActive(ChannelHandlerContext ctx) throws Exception {
            // super is called first so the event still travels down the pipeline.
            super.channelActive(ctx);
            notifyStatus(STATUS_CONNECT_SUCCESS);
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) throws Exception {
            // Fires for every closure, including ones started by disConnect, reConnect or
            // exceptionCaught.
            super.channelInactive(ctx);
            notifyStatus(STATUS_CONNECT_CLOSED);
        }

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, String msg) {
            NettyClientListener l = listener;
            if (l != null) {
                l.onMessageResponseClient(msg, INDEX);
            }
        }

        @Override
        public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
            super.userEventTriggered(ctx, evt);
            NettyClientListener l = listener;
            if (l != null) {
                l.userEventTriggered();
            }
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            LogUtils.e(TAG, "连接异常: " + cause);
            ctx.close();
        }
    }

    /**
     * 上报调度中心的消息
     */
    public static class MessageInfo {
        /**
         * Plain data for one upload; nothing in this class turns it into the JSON line that
         * sendMessage writes.
         */
        private String token;
        private String userId;
        private String areaCode;
        private String plateNum;
        private int vehicleType;
        private int uploadMsgType;
        private String callType;
        private int listenOrderType;
        private String orderNo;
        private int orderStatus;
        private String points;
        private String userType;

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getAreaCode() {
            return areaCode;
        }

        public void setAreaCode(String areaCode) {
            this.areaCode = areaCode;
        }

        public String getPlateNum() {
            return plateNum;
        }

        public void setPlateNum(String plateNum) {
            this.plateNum = plateNum;
        }

        public int getVehicleType() {
            return vehicleType;
        }

        public void setVehicleType(int vehicleType) {
            this.vehicleType = vehicleType;
        }

        public int getUploadMsgType() {
            return uploadMsgType;
        }

        public void setUploadMsgType(int uploadMsgType) {
            this.uploadMsgType = uploadMsgType;
        }

        public String getCallType() {
            return callType;
        }

        public void setCallType(String callType) {
            this.callType = callType;
        }

        public int getListenOrderType() {
            return listenOrderType;
        }

        public void setListenOrderType(int listenOrderType) {
            this.listenOrderType = listenOrderType;
        }

        public String getOrderNo() {
            return orderNo;
        }

        public void setOrderNo(String orderNo) {
            this.orderNo = orderNo;
        }

        public int getOrderStatus() {
            return orderStatus;
        }

        public void setOrderStatus(int orderStatus) {
            this.orderStatus = orderStatus;
        }

        public void setPoints(String points) {
            this.points = points;
        }

        public void setUserType(String userType) {
            this.userType = userType;
        }
    }
}
