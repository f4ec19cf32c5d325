/*
 * Holds constants only: record-store names, a client identifier, network ports, and a socket
 * address prefix.
 */
package Base;

public class GameSettings {

    public static final String BAN_DEVICE_RECORD_STORE_NAME_OLD = "banned_player_id";
    public static final String BAN_DEVICE_RECORD_STORE_NAME = "rqWPBnn_56";
    public static final String clientId = "newlastlimit097";
    public static final int[] c_net_ports_main = {5190, 5050, 50000, 10000, 2000}; // порты, которые пытаемся использовать
    public static final int[] c_net_ports_second = {5193}; // запасные порты
    /**
     * Kept as a String, unlike the int port arrays above.
     */
    public static final String c_net_mistace_port = "54001";
    public static final String c_net_server2 = "socket://server.example:"; // адрес дополнительного сервера

}
