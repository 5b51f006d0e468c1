/*
 * Dagger members-injection binding for Dialogs. attach resolves the EmployeeManager binding
 * through the linker, getDependencies reports it as a members dependency, and injectMembers copies
 * its current instance into the field, so attach must run before injectMembers.
 */
package com.fennenex.commons;

import com.fennenex.controllers.employees.EmployeeManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class Dialogs$$InjectAdapter extends Binding<Dialogs> implements MembersInjector<Dialogs> {
    private Binding<EmployeeManager> employeeManager;

    public Dialogs$$InjectAdapter() {
        // The provide key is null because this binding only injects members; false marks it as not
        // a singleton.
        super(null, "members/com.fennenex.commons.Dialogs", false, Dialogs.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        employeeManager = (Binding<EmployeeManager>) linker.requestBinding("com.fennenex.controllers.employees.EmployeeManager", Dialogs.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(employeeManager);
    }

    @Override
    public void injectMembers(Dialogs object) {
        object.employeeManager = employeeManager.get();
    }
}
