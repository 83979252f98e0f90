package progress.message.crypto;

//
//  Marker type used as a constructor parameter so that certain
//  classes of this package can only be instantiated from within it.
//
class ConstructorMarker {}
