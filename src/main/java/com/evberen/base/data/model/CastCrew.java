package com.evberen.base.data.model;

import java.io.Serializable;

/**
 * Holder for a movie's "castCrew" object. Nothing reads its contents; the cast shown comes from
 * "newCastCrew".
 */
public class CastCrew implements Serializable {
}
