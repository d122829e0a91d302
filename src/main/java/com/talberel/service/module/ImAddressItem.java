/*
 * Holds where the IM client connects: one IM host, a list of MINA hosts sharing one port, and a
 * WebSocket port. getMinaHost spreads connections over the list by picking one host at random.
 */
package com.talberel.service.module;

import java.util.ArrayList;
import java.util.Random;

/**
 * IM 服务器地址信息
 * 
 */
public class ImAddressItem {
    public static final String IM_ADDRESS_MIMA_SERVER = "minaServer";
    public static final String IM_ADDRESS_MIMA_SERVER_PORT = "minaPort";
    public static final String IM_ADDRESS_WEB_SOCKET_PORT= "websocketPort";
    public static final String IM_ADDRESS_WEB_SOCKET = "websocket";

    /**
     * im 服务器地址
     */
    private String imhost;

    /**
     * 相关IM属性
     */
    private ArrayList<String> minaHost = new ArrayList<String>();//多个服务器
    
    /**
     * 默认端口 
     */
    private int minaPort;
    /**
     * WebSocket端口号
     * */
    private String webSocketPort;

    public String getWebSocketPort() {
        return webSocketPort;
    }

    public void setWebSocketPort(String webSocketPort) {
        this.webSocketPort = webSocketPort;
    }

    public int getMinaPort() {
        return minaPort;
    }

    public void setMinaPort(int minaPort) {
        this.minaPort = minaPort;
    }

    /**
     * @return the imhost
     */
    public String getImhost() {
        return imhost;
    }

    /**
     * @param imhost the imhost to set
     */
    public void setImhost(String imhost) {
        this.imhost = imhost;
    }

    /**
     * @return the minaHost
     */
    public ArrayList<String> getMinaHostList() {
        // Returns the stored list itself, so a caller's changes to it change the choices
        // getMinaHost makes.
        return minaHost;
    }

    /**
     * @param minaHost the minaHost to set
     */
    public void setMinaHost(ArrayList<String> minaHost) {
        this.minaHost = minaHost;
    }
    /**
     * @return 随机选取的一个 minaHost
     */
    public String getMinaHost() {
        // Uses a new Random on each call, and each host has an equal chance; with three hosts, for
        // example, nextInt(3) yields 0, 1 or 2.
        Random random = new Random();
        String result;
        try {
            result = minaHost.get(random.nextInt(minaHost.size()));
        } catch (Exception e) {
            // The fallback takes the first host. On an empty list nextInt(0) throws, and get(0)
            // then throws IndexOutOfBoundsException out of this method.
            result = minaHost.get(0);
        }
        return result;
    }
}
