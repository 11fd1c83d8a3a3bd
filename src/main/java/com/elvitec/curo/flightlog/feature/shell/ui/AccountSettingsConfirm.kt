/*
 * Two kinds of account-settings confirmation: PIN deletion and logout.
 */
package com.elvitec.curo.flightlog.feature.shell.ui

enum class AccountSettingsConfirm { DeletePin, Logout }
