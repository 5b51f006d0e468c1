package com.fennenex.interfaces;

/** The missions controller as the missions list sees it (the missions helper fills it in). */
public interface IMisiones {
}
