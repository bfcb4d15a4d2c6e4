/*
 * Empty marker class with no fields or methods.
 */
package com.sellavel.entity;

public class NoProgramScheduleEvent {

}
