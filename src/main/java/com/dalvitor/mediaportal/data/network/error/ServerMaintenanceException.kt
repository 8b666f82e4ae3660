/*
 * BaseException that carries the given ServerMaintenanceInfo so handlers can read it.
 */
package com.dalvitor.mediaportal.data.network.error

import com.dalvitor.mediaportal.domain.models.ServerMaintenanceInfo

class ServerMaintenanceException(val serverMaintenanceInfo: ServerMaintenanceInfo) : BaseException()
