package com.fennenex.core.sprints.sprintsprizes.model;

import com.fennenex.core.Sprints;

/**
 * A sprint category ("A+", "A", ... "F"), the same scale as Sprints.Categoria.
 */
public enum CategoryType {
	AP, A, BP, B, CP, C, DP, D, EP, E, FP, F, NONE;

	public static CategoryType getCategoryType(String categoria) {
		return valueOf(Sprints.getCategoriaFromStr(categoria).name());
	}
}
