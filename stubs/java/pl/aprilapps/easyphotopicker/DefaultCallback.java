// Stand-in for the EasyImage 1.x picker's DefaultCallback (pl.aprilapps.easyphotopicker): callbacks
// where an error or a cancelled pick does nothing unless overridden.
package pl.aprilapps.easyphotopicker;

public abstract class DefaultCallback implements EasyImage.Callbacks {

    @Override
    public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {
    }

    @Override
    public void onCanceled(EasyImage.ImageSource source, int type) {
    }
}
