/*
 * Factory that the commons-pool2 pool calls to open, check and close OpenOffice socket
 * connections. makeObject connects through create and wraps the result, so a failed connect makes
 * the borrow throw and use up one of getConnection's retries. validateObject reports isConnected
 * and is consulted on borrow when test-on-borrow is set. destroyObject disconnects and logs errors
 * instead of throwing them.
 */
package com.lc.ibps.cloud.file.pool;

import com.artofsolving.jodconverter.openoffice.connection.OpenOfficeConnection;
import com.artofsolving.jodconverter.openoffice.connection.SocketOpenOfficeConnection;

import org.apache.commons.pool2.BasePooledObjectFactory;
import org.apache.commons.pool2.PooledObject;
import org.apache.commons.pool2.impl.DefaultPooledObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OfficeConnectionFactory extends BasePooledObjectFactory<OpenOfficeConnection> {
    private final static Logger LOGGER = LoggerFactory.getLogger(OfficeConnectionFactory.class);
    // 初始化连接对象，需要 host 和 port
    private String ip;
    private Integer port;

    public OfficeConnectionFactory(String ip, Integer port) {
        this.ip = ip;
        this.port = port;
    }

    @Override
    public OpenOfficeConnection create() throws Exception {
        // Connects right away, so an unreachable office process fails here and no object is added
        // to the pool.
        OpenOfficeConnection connection = new SocketOpenOfficeConnection(ip, port);
        connection.connect();
        return connection;
    }

    @Override
    public PooledObject<OpenOfficeConnection> wrap(OpenOfficeConnection openOfficeConnection) {
        return new DefaultPooledObject<>(openOfficeConnection);
    }

    @Override
    public PooledObject<OpenOfficeConnection> makeObject() throws Exception {
        return wrap(create());
    }

    @Override
    public void destroyObject(PooledObject<OpenOfficeConnection> p) throws Exception {
        try {
            OpenOfficeConnection obj = p.getObject();// 得到池对象里的对象
            // A null wrapped object is skipped, and disconnect errors are only logged, so the pool
            // can still drop the entry.
            if (obj != null) {
                obj.disconnect();
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("关闭正常");
                }
            }
        } catch (Exception e) {
            LOGGER.error("关闭异常", e);
        }
    }

    @Override
    public boolean validateObject(PooledObject<OpenOfficeConnection> p) {
        OpenOfficeConnection obj = p.getObject();// 得到池对象里的对象
        try {
            // Returning false makes the pool destroy this connection rather than hand it out.
            if (obj == null) {
                return false;
            }
            return obj.isConnected();
        } catch (Exception e) {
            LOGGER.error("验证异常", e);
            return false;
        }
    }

}
