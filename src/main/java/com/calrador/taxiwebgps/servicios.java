package com.calrador.taxiwebgps;

// Elemento del adaptador de la lista de servicios de ActMenu
public class servicios {
}
