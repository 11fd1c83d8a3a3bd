/*
 * Three kinds that show stores on each in-app notification it queues.
 */
package com.elvitec.curo.flightlog.feature.shell.ui.notification

enum class NotificationType { SUCCESS, WARNING, ERROR }
