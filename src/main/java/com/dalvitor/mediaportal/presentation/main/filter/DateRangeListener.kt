/*
 * Callback contract that receives a newly chosen start date and end date.
 */
package com.dalvitor.mediaportal.presentation.main.filter

import java.util.Date

interface DateRangeListener {
    fun onDateRangeChanged(startDate: Date, endDate: Date)
}
