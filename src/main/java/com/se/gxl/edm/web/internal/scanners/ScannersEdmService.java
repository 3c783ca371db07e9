/*
 * Routes each scanner request to the first of three protocol scanner services (Zigbee, Modbus
 * serial, Modbus TCP) that claims the given id. The constructor builds all three on one shared
 * ForumService and fixes their order, and each public method walks that order and hands the call
 * to the first match. postScanner matches on the scanner's network id, and every other method
 * matches on the scanner id. When nothing matches, the error comes back as an already-failed
 * Future holding an EdmException: 403 for creation and 404 for the rest.
 */
package com.se.gxl.edm.web.internal.scanners;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.edm.helpers.EdmException;
import com.se.gxl.edm.helpers.EdmOptions;
import com.se.gxl.edm.web.internal.device.models.linked.LinkedDevices;
import com.se.gxl.edm.web.internal.scanners.models.EdmRejectedDevices;
import com.se.gxl.edm.web.internal.scanners.models.NetworkScanner;
import com.se.gxl.edm.web.internal.scanners.subservices.ModbusSerialScannerService;
import com.se.gxl.edm.web.internal.scanners.subservices.ModbusTcpScannerService;
import com.se.gxl.edm.web.internal.scanners.subservices.ScannerService;
import com.se.gxl.edm.web.internal.scanners.subservices.ZigbeeScannerService;
import com.se.gxl.forum.service.ForumService;
import com.se.gxl.forum.service.models.ForumId;

import io.netty.handler.codec.http.HttpResponseStatus;
import io.vertx.core.Future;

import java.util.ArrayList;
import java.util.List;

public class ScannersEdmService
{

    private static final Logger        LOG                         = LoggerFactory.getLogger(ScannersEdmService.class);

     private static final String NO_HANDLER_SCANNER_ID_MESSAGE        = "No handler found for this scanner id : {0}";

     private static final String NO_HANDLER_NETWORK_ID_MESSAGE        = "No handler found for this network id : {0}";

     /**
      * The order of this list decides which service wins when more than one claims the same id.
      * Only the constructor fills it.
      */
     private final List< ScannerService<? > > scannerServices         = new ArrayList<>();


    /**
     * All three services get the same ForumService instance.
     */
    public ScannersEdmService( final ForumService consumerHelper )
    {

        final ZigbeeScannerService zigbeeScannerService = new ZigbeeScannerService( consumerHelper );

        final ModbusSerialScannerService modbusSerialScannerService = new ModbusSerialScannerService(consumerHelper  );

        final ModbusTcpScannerService modbusTcpScannerService = new ModbusTcpScannerService( consumerHelper   );

        // Zigbee is checked first, then Modbus serial, then Modbus TCP.
        scannerServices.add( zigbeeScannerService );

        scannerServices.add( modbusSerialScannerService );

        scannerServices.add( modbusTcpScannerService );

    }

    /**
     * The handler is chosen by the scanner's network id. getNetworkId returns null when that id is
     * unset, and the null is passed on to canHandleNetworkId unchanged.
     */
    public Future< ForumId > postScanner(final NetworkScanner scanner, final EdmOptions options)
    {

        for ( final ScannerService< ? > networkHandler : scannerServices )
        {

            if ( networkHandler.canHandleNetworkId( scanner.getNetworkId() ) )
            {

                return networkHandler.createScanner( scanner, options );

            }

        }

        // The id is logged as the {0} argument of the message.
        LOG.error( NO_HANDLER_NETWORK_ID_MESSAGE, scanner.getNetworkId() );

        // The error is not thrown. It reaches the caller as a failed Future whose EdmException
        // carries status code 403.
        return Future.failedFuture( new EdmException( HttpResponseStatus.FORBIDDEN.code() ) );

    }

    /**
     * The scanner id only selects the service. getScannerById itself is given just the options.
     */
    public Future< NetworkScanner > getScannersById( final ForumId scannerId, final EdmOptions options )
    {

        for ( final ScannerService< ? > scannerService : scannerServices )
        {

            if ( scannerService.canHandleScannerId( scannerId ) )
            {

                return scannerService.getScannerById( options );

            }

        }

        // The scanner id is logged before the call fails with 404.
        LOG.error( NO_HANDLER_SCANNER_ID_MESSAGE, scannerId );

        return Future.failedFuture( new EdmException( HttpResponseStatus.NOT_FOUND.code() ) );

    }

    /**
     * Uses the same first-match lookup by scanner id and delegates to getScannedIds.
     */
    public Future< LinkedDevices > getDevicesByScannerId( final ForumId scannerId, final EdmOptions options )
    {

        for ( final ScannerService< ? > scannerService : scannerServices )
        {

            if ( scannerService.canHandleScannerId( scannerId ) )
            {

                return scannerService.getScannedIds( options );

            }

        }

        LOG.error( NO_HANDLER_SCANNER_ID_MESSAGE, scannerId );

        return Future.failedFuture( new EdmException( HttpResponseStatus.NOT_FOUND.code() ) );

    }

    /**
     * Uses the same first-match rule as the loops, written as a stream. The failed 404 Future is
     * built on every call, even when a service matches, and a miss is not logged here.
     */
    public Future< EdmRejectedDevices > getRejectedDevices( final ForumId scannerId, final EdmOptions options )
    {

        return scannerServices.stream()

                              .filter( scannerService -> scannerService.canHandleScannerId( scannerId ) )

                              .findFirst()

                              .map( scannerService -> scannerService.getRejectsDevices( options ) )

                              .orElse( Future.failedFuture( new EdmException( HttpResponseStatus.NOT_FOUND.code() ) ) );

    }

    /**
     * The scanner id only picks the service. The scanner body and options are passed through to
     * that service's updateScannerById.
     */
    public Future< Void > updateScannerById(final ForumId scannerId, final NetworkScanner scanner, final EdmOptions options)
    {

        for ( final ScannerService< ? > scannerService : scannerServices )
        {

            if ( scannerService.canHandleScannerId( scannerId ) )
            {

                return scannerService.updateScannerById( scanner, options );

            }

        }

        LOG.error( NO_HANDLER_SCANNER_ID_MESSAGE, scannerId );

        return Future.failedFuture( new EdmException( HttpResponseStatus.NOT_FOUND.code() ) );

    }

}
