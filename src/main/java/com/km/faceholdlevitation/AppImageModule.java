package com.km.faceholdlevitation;

import com.a.a.e.a;

public final class AppImageModule extends a {}
