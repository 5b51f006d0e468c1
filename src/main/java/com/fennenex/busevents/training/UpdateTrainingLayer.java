/*
 * Wraps one Bundle given at construction and hands back that same reference from its only getter.
 */
package com.fennenex.busevents.training;

import android.os.Bundle;

public class UpdateTrainingLayer {
	private Bundle bundle;
	
	public UpdateTrainingLayer(Bundle bundle){
		this.bundle = bundle;
	}
	
	public Bundle getBundle(){
		return bundle;
	}
}
